/*
 * Runs the friends screen: a profile header plus an expandable list whose group 0 holds pending
 * friendship requests and group 1 holds accepted friends. onCreate binds the view model, shows a
 * connecting dialog, builds the adapter with empty groups and registers as a connection listener,
 * then attaches LiveData observers and an RxBus subscription that push data into that adapter.
 * Connection callbacks dismiss the connecting dialog and either reveal the list or open an error
 * dialog whose confirm button retries, with requestInFlight allowing one such dialog at a time.
 * setupFriendsList must run before observeViewModel, because the observers cast the list's adapter
 * and key its map by the group titles assigned there.
 */
package br.com.zenlato.smartTruco.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.core.online.OnlineConfig
import br.com.zenlato.smartTruco.core.online.OnlineConnection
import br.com.zenlato.smartTruco.databinding.FriendsListBinding
import br.com.zenlato.smartTruco.event.FriendNameEvent
import br.com.zenlato.smartTruco.event.RxBus
import br.com.zenlato.smartTruco.model.PlayerProfile
import br.com.zenlato.smartTruco.persistence.database.FriendProfile
import br.com.zenlato.smartTruco.persistence.preferences.Preferences
import br.com.zenlato.smartTruco.ui.dialogs.ConnectingDialog
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory
import br.com.zenlato.smartTruco.ui.dialogs.FriendRequestDialog
import br.com.zenlato.widget.CircleImageView
import br.com.zenlato.smartTruco.ui.view.CustomTextView
import br.com.zenlato.smartTruco.ui.view.LoadingView
import br.com.zenlato.smartTruco.ui.view.ProfileScreens
import br.com.zenlato.smartTruco.util.BranchSession
import br.com.zenlato.smartTruco.util.ConnectivityChecker
import br.com.zenlato.smartTruco.util.Logger
import br.com.zenlato.smartTruco.viewmodel.FriendsViewModel
import br.com.zenlato.smartTruco.widget.adapters.FriendsListAdapter
import br.com.zenlato.smartTruco.widget.toast.Toaster
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean

class FriendsListActivity : BaseActivity(), OnlineConnection.ConnectionStatusListener {

    private lateinit var friendsGroupTitle: String
    private lateinit var pendingFriendsGroupTitle: String
    private val tag = FriendsListActivity::class.java.simpleName
    private val onlineConnection = OnlineConfig.instance.connection
    private val appComponent = MainApplication.getInstance().utils
    /**
     * Set to true when an error dialog opens, and reset only inside that dialog's confirm action;
     * while true, later error dialogs are dropped instead of stacking.
     */
    private val requestInFlight = AtomicBoolean(false)
    /**
     * Filled by subscribeToRxBus and disposed in onDestroy so the bus stops calling into a
     * destroyed activity.
     */
    private val subscriptions = mutableListOf<Disposable>()
    private var connectingDialog: ConnectingDialog? = null
    private var progressOverlay: LoadingView? = null
    private var friendRequestDialog: FriendRequestDialog? = null
    val viewModel: FriendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }
    /**
     * The first access inflates the layout and sets it as the content view, which happens in
     * onCreate; every requireViewById call depends on that having run first.
     */
    private val binding: FriendsListBinding by lazy {
        FriendsListBinding.setContentView(this)
    }

    /**
     * The container is left unchanged while the connecting dialog is visible; a null dialog counts
     * as not showing, so the update runs once the dialog has been dismissed.
     */
    private fun updateNoFriendsVisibility() {
        Logger.log(tag, "updateNoFriendsListContainer")
        if (connectingDialog?.isShowing != true) {
            if (viewModel.hasNoFriends()) {
                binding.noFriendsContainer.visibility = View.VISIBLE
            } else {
                binding.noFriendsContainer.visibility = View.GONE
            }
        }
    }

    private fun observeViewModel() {
        viewModel.profile.observe(this, object : Observer<PlayerProfile> {
            override fun onChanged(profile: PlayerProfile) {
                requireViewById<CustomTextView>(R.id.userName).text = profile.mediumName
                requireViewById<CircleImageView>(R.id.userPhoto).setImage(profile.photoDrawable)
                requireViewById<CustomTextView>(R.id.userScore).text =
                    getString(R.string.friends_activity_user_score, profile.score)
            }
        })

        // The pair's first list is accepted friends and the second is pending requests; both
        // replace the adapter's entries under the titles set in setupFriendsList, then the empty
        // state, spinner and list visibility are refreshed.
        viewModel.friends.observe(this, object : Observer<Pair<List<FriendProfile>, List<FriendProfile>>> {
            override fun onChanged(pair: Pair<List<FriendProfile>, List<FriendProfile>>) {
                val adapter = requireViewById<ExpandableListView>(R.id.friendsExpandableList)
                    .expandableListAdapter as FriendsListAdapter
                val (accepted, pending) = pair
                adapter.childrenByGroup[pendingFriendsGroupTitle] = pending
                adapter.childrenByGroup[friendsGroupTitle] = accepted
                adapter.notifyDataSetChanged()
                updateNoFriendsVisibility()
                hideProgressBar()
                updateListVisibility()
            }
        })

        viewModel.friendNames.observe(this, object : Observer<List<String>> {
            override fun onChanged(names: List<String>) {
                val adapter = requireViewById<ExpandableListView>(R.id.friendsExpandableList)
                    .expandableListAdapter as FriendsListAdapter
                adapter.updateGroups(names)
            }
        })

        // Only a true value opens the failure dialog; false is ignored.
        viewModel.requestFailed.observe(this, object : Observer<Boolean> {
            override fun onChanged(failed: Boolean) {
                if (failed) {
                    handleRequestFailure()
                }
            }
        })

        viewModel.photoSyncStatus.observe(this, object : Observer<FriendsViewModel.PhotoSyncStatus> {
            override fun onChanged(status: FriendsViewModel.PhotoSyncStatus?) {
                handlePhotoSyncStatus(status)
            }
        })
    }

    private fun disconnect() {
        onlineConnection.removeConnectionStatusListener(this)
    }

    /**
     * The listener is registered before the check, and onConnected is called directly when already
     * connected, so the connecting dialog is dismissed without waiting for a status change.
     */
    private fun connectToServer() {
        Logger.log(tag, "connectToServer")
        onlineConnection.addConnectionStatusListener(this)
        if (onlineConnection.isConnected()) {
            onConnected()
        }
    }

    private fun setupFriendsList() {
        pendingFriendsGroupTitle =
            getString(R.string.friends_activity_friendship_request_list)
        friendsGroupTitle = getString(R.string.friends_activity_friends_list)

        // Group order is fixed here: index 0 is requests and index 1 is friends; the expand,
        // collapse and click handlers refer to groups by these indexes.
        val groupsNames = listOf(pendingFriendsGroupTitle, friendsGroupTitle)
        val childrenByGroup = hashMapOf<String, List<FriendProfile>>(
            pendingFriendsGroupTitle to mutableListOf<FriendProfile>(),
            friendsGroupTitle to mutableListOf<FriendProfile>()
        )

        val adapter = FriendsListAdapter(
            groupsNames,
            childrenByGroup,
            { friendProfile -> showFriendRequestDialog(friendProfile) },
            { profile, accepted -> viewModel.onFriendshipRequestResponded(profile, accepted) }
        )

        requireViewById<ExpandableListView>(R.id.friendsExpandableList).setAdapter(adapter)
        // Restores the saved expanded state of the requests group, while the friends group is
        // always expanded.
        if (Preferences.isFriendshipRequestListExpanded) {
            requireViewById<ExpandableListView>(R.id.friendsExpandableList).expandGroup(0)
        } else {
            requireViewById<ExpandableListView>(R.id.friendsExpandableList).collapseGroup(0)
        }
        requireViewById<ExpandableListView>(R.id.friendsExpandableList).expandGroup(1)
    }

    private fun handlePhotoSyncStatus(status: FriendsViewModel.PhotoSyncStatus?) {
        if (status == FriendsViewModel.PhotoSyncStatus.PHOTO_SYNCHRONIZED) {
            showSyncMessage(R.string.photo_synchronized, status)
        }
    }

    /**
     * Does nothing when no progress overlay has been created, which happens only after the
     * add-friend button is tapped; a null message is passed through unchanged.
     */
    private fun showFriendshipMessage(messageString: String?) {
        progressOverlay?.show {
            BranchSession.ActivityDialogs.showMessage(this, messageString)
        }
    }

    /**
     * Work is posted to the UI thread because it touches dialogs.
     */
    override fun onDisconnected() {
        Logger.log(tag, "onConnectionFail")
        runOnUiThread {
            dismissConnectingDialog()
            // The retry action first clears requestInFlight so a later failure can show its own
            // dialog again.
            showErrorDialog(R.string.connection_failed, Runnable {
                requestInFlight.set(false)
                retryConnection()
            })
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        // Each tap creates and attaches a new loading overlay; a resolved URL and a cancelled
        // dialog both end in showFriendshipMessage, the cancel path with a null message.
        requireViewById<ConstraintLayout>(R.id.addFriendButton).setOnClickListener {
            progressOverlay = LoadingView(
                this,
                R.string.deeplink_friendship_request_progress_text
            )
            progressOverlay?.attach(this)
            BranchSession.ActivityDialogs.showUrlDialog(
                this,
                { url ->
                    appComponent.resolveUrl(url) { message -> showFriendshipMessage(message) }
                },
                { showFriendshipMessage(null) }
            )
        }
        // Tapping the friends group header (group 1) is consumed, so it stays expanded
        requireViewById<ExpandableListView>(
            R.id.friendsExpandableList
        ).setOnGroupClickListener { _, _, groupPosition, _ ->
            groupPosition == 1
        }

        // Collapsing and expanding group 0 are persisted so setupFriendsList can restore the same
        // state on the next launch.
        requireViewById<ExpandableListView>(
            R.id.friendsExpandableList
        ).setOnGroupCollapseListener { groupPosition ->
            if (groupPosition == 0) {
                Preferences.isFriendshipRequestListExpanded = false
            }
        }

        requireViewById<ExpandableListView>(
            R.id.friendsExpandableList
        ).setOnGroupExpandListener { groupPosition ->
            if (groupPosition == 0) {
                Preferences.isFriendshipRequestListExpanded = true
            }
        }
    }

    /**
     * This path removes the listener and reports either a server-side close or a lost network,
     * depending on current connectivity.
     */
    override fun onConnectionClosed() {
        Logger.log(tag, "onConnectionClosed")
        runOnUiThread {
            disconnect()
            dismissConnectingDialog()
            // With a data connection the close is reported as a server-side error; otherwise it is
            // reported as a lost network.
            val messageId =
                if (ConnectivityChecker.hasDataConnection()) {
                    Logger.log(tag, "There is data connection")
                    R.string.connection_closed_by_error
                } else {
                    Logger.log(tag, "There is not data connection")
                    R.string.network_connection_down
                }
            showErrorDialog(messageId, Runnable {
                requestInFlight.set(false)
                retryConnection()
            })
        }
    }

    override fun showProfile(profile: PlayerProfile) {
        val screen = ProfileScreens.create(this, profile)
        screen.launch()
    }

    override fun onConnected() {
        Logger.log(tag, "onConnectionSuccess")
        runOnUiThread {
            dismissConnectingDialog()
            updateListVisibility()
        }
    }

    /**
     * The base retry runs first, then this activity's connection listener is removed.
     */
    override fun retryConnection() {
        super.retryConnection()
        disconnect()
    }

    override fun onReconnectAttempt(attempt: Int) {
        Logger.log(tag, "onConnectionAttempt - Attempt: $attempt")
        runOnUiThread {
            connectingDialog?.setAttempt(attempt)
        }
    }

    /**
     * Renames an entry in the adapter whenever a FriendNameEvent is posted, using the event's old
     * and new names.
     */
    private fun subscribeToRxBus() {
        val disposable = RxBus.observe(FriendNameEvent::class.java)
            .subscribe(object : Consumer<FriendNameEvent> {
                override fun accept(event: FriendNameEvent) {
                    val oldName = event.oldName
                    val newName = event.newName
                    val adapter = requireViewById<ExpandableListView>(R.id.friendsExpandableList)
                        .expandableListAdapter as FriendsListAdapter
                    adapter.updateFriendName(oldName, newName)
                }
            })
        subscriptions.add(disposable)
    }

    private fun updateListVisibility() {
        // The list is shown only when connected and at least one friend exists; for example,
        // connected with no friends gives GONE, and so does disconnected with friends.
        val isListVisible = onlineConnection.isConnected() && !viewModel.hasNoFriends()
        requireViewById<ExpandableListView>(R.id.friendsExpandableList)
            .visibility = if (isListVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun showErrorDialog(
        messageId: Int,
        action: Runnable
    ) {
        // Only one error dialog is shown at a time
        if (requestInFlight.compareAndSet(false, true)) {
            val error = DialogFactory.createMessageDialog(
                this,
                R.string.dialog_error_title,
                messageId
            )
            // The dialog is dismissed before the caller's action runs, and that action is
            // responsible for clearing requestInFlight.
            error.setPositiveAction(Runnable {
                error.dismiss()
                action.run()
            })
            error.show()
        }
    }

    fun hideProgressBar() {
        binding.progressBarFriends.visibility = View.GONE
    }

    private fun disposeSubscriptions() {
        for (subscription in subscriptions) {
            subscription.dispose()
        }
    }

    /**
     * Back closes the add-friend overlay first; only when no overlay is showing does it leave the
     * screen.
     */
    override fun onBackPressed() {
        if (progressOverlay?.isShowing == true) {
            progressOverlay?.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching binding here inflates the layout, so the steps below that look up views run
        // after it exists.
        binding.setLifecycleOwner(this)
        binding.setViewModel(viewModel)
        viewModel.start()

        setupToolbar(R.drawable.ic_top_menu_friends, R.string.friends)
        // The connecting dialog's cancel closes it and retries the connection.
        showConnectingDialog(Runnable {
            dismissConnectingDialog()
            retryConnection()
        })
        setupFriendsList()
        connectToServer()
        observeViewModel()
        subscribeToRxBus()
    }

    /**
     * Stops the view model, closes any open friend dialog, disposes bus subscriptions and
     * unregisters the connection listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.stop()
        friendRequestDialog?.dismiss()
        disposeSubscriptions()
        disconnect()
    }

    private fun showFriendRequestDialog(friendProfile: FriendProfile?) {
        // A null profile is ignored; inside run, this refers to the tapped profile, and any
        // earlier dialog is dismissed so only one is open.
        friendProfile?.run {
            friendRequestDialog?.dismiss()
            friendRequestDialog =
                FriendRequestDialog(
                    this@FriendsListActivity,
                    this,
                    { profile -> viewModel.removeFriend(profile) }).also {
                    it.show()
                }
        }
    }

    private fun showConnectingDialog(cancelAction: Runnable) {
        connectingDialog = ConnectingDialog(this, cancelAction).also {
            it.show()
        }
    }

    override fun onStart() {
        super.onStart()
        // The online config is disabled every time the screen becomes visible.
        OnlineConfig.instance.setEnabled(false)
    }

    private fun showSyncMessage(
        messageId: Int,
        status: FriendsViewModel.PhotoSyncStatus
    ) {
        val message = getString(messageId)
        Toaster.makeText(this, message, Toast.LENGTH_SHORT).show()
        // The status is acknowledged after the toast is shown.
        viewModel.acknowledgePhotoSync(status)
    }

    /**
     * A failed friend request clears the connecting dialog and offers a retry through the view
     * model rather than reconnecting.
     */
    private fun handleRequestFailure() {
        Logger.log(tag, "onRequestFriendFail")
        runOnUiThread {
            dismissConnectingDialog()
            showErrorDialog(R.string.dialog_friend_request_fail_message, Runnable {
                requestInFlight.set(false)
                viewModel.retry()
            })
        }
    }

    fun dismissConnectingDialog() {
        // The buttons are made unclickable before dismissal and the field is cleared, so repeat
        // calls do nothing and updateNoFriendsVisibility treats the dialog as gone.
        connectingDialog?.also {
            it.setButtonsClickable(false)
            it.dismiss()
            connectingDialog = null
        }
    }
}
