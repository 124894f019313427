/*
 * Runs the online waiting room. It shows up to six player slots, a countdown, a chat panel and the
 * dialogs for the room, all driven by OnlineWaitingViewModel LiveData. In onCreate, readIntents
 * sets up the view model from the intent extras, binds the layout and registers one observer per
 * LiveData; each observer turns a value into view changes. Button clicks go straight back to the
 * view model. Each Status is shown as a toast, dialog or loading overlay, and is reported back
 * through onStatusHandled when that UI is done. Dialogs raised while the chat is open are held
 * until it closes.
 */
package br.com.zenlato.smartTruco.ui.activities.online

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.core.online.OnlineConfig
import br.com.zenlato.smartTruco.core.online.OnlineGameCreator
import br.com.zenlato.smartTruco.core.online.listeners.ChatListener
import br.com.zenlato.smartTruco.databinding.WaitingPlayersBinding
import br.com.zenlato.smartTruco.engine.session.AppSession
import br.com.zenlato.smartTruco.animation.common.CardAnimator
import br.com.zenlato.smartTruco.helpers.toast.ToastProvider
import br.com.zenlato.smartTruco.widget.toast.Toaster
import br.com.zenlato.smartTruco.model.PlayerProfile
import br.com.zenlato.smartTruco.model.PlayerState
import br.com.zenlato.smartTruco.roomaction.DeeplinkType
import br.com.zenlato.smartTruco.ui.activities.BaseActivity
import br.com.zenlato.smartTruco.ui.activities.HomeActivity
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory
import br.com.zenlato.smartTruco.ui.dialogs.EmptyFriendsDialog
import br.com.zenlato.smartTruco.ui.dialogs.InviteFriendsDialog
import br.com.zenlato.smartTruco.ui.fragments.game.ChatFragment
import br.com.zenlato.smartTruco.ui.view.CustomButton
import br.com.zenlato.smartTruco.ui.view.CustomTextView
import br.com.zenlato.smartTruco.ui.view.LoadingView
import br.com.zenlato.smartTruco.ui.view.PuncturedView
import br.com.zenlato.smartTruco.ui.view.SpriteView
import br.com.zenlato.smartTruco.ui.view.TranslationView
import br.com.zenlato.smartTruco.ui.view.WaitingPlayersProfileView
import br.com.zenlato.smartTruco.util.AccessibilityUtils
import br.com.zenlato.smartTruco.util.BranchSession
import br.com.zenlato.smartTruco.util.CountdownTimer
import br.com.zenlato.smartTruco.util.DrawableUtils
import br.com.zenlato.smartTruco.util.LayoutReadyListener
import br.com.zenlato.smartTruco.util.Utils
import br.com.zenlato.smartTruco.util.ViewUtils2
import br.com.zenlato.smartTruco.util.Tracker
import br.com.zenlato.smartTruco.viewmodels.OnlineWaitingViewModel
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers

class OnlineWaitingPlayersActivity : BaseActivity() {

    /**
     * The cast throws ClassCastException if the current AppSession instance is not an
     * OnlineGameCreator, so the first use (in readIntents) assumes an online session is active.
     */
    private val onlineGameCreator by lazy { AppSession.getInstance() as OnlineGameCreator }
    private val viewModel by lazy { ViewModelProvider(this)[OnlineWaitingViewModel::class.java] }
    /**
     * Reading binding is what calls setContentView, so findViewCached only finds views once
     * binding has been touched; readIntents does this first in onCreate.
     */
    private val binding: WaitingPlayersBinding by lazy {
        setContentView(R.layout.activity_online_waiting_players)
        WaitingPlayersBinding.bind(findViewById(R.id.rootView))
    }

    /**
     * Must be set by initChat before any LiveData value is delivered. setProfiles,
     * setChatVisibility and showDialog all use it.
     */
    private lateinit var chatFragment: ChatFragment
    /**
     * Non-null from showLoading until dismissLoading or runAfterLoading clears it; isLoadingShown
     * reads only this reference, not whether the view is on screen.
     */
    private var loadingView: LoadingView? = null
    /**
     * Created on first lookup and keyed by view id; a null result is stored but looked up again
     * next time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Dialogs
    private var pendingDialog: DialogInterface? = null
    /**
     * A dialog raised while the chat was open; the chat-closed listener shows it and clears this
     * field. It is never copied into pendingDialog, so isDialogShowing and dismissPendingDialog do
     * not see it.
     */
    private var dialogShown: DialogInterface? = null
    /**
     * Looks only at pendingDialog. A plain Dialog answers through isShowing, a DialogFragment
     * through its inner dialog (false when there is none), and any other DialogInterface counts as
     * not showing.
     */
    private val isDialogShowing: Boolean
        get() = pendingDialog.let {
            when (it) {
                is Dialog -> it.isShowing
                is DialogFragment -> it.dialog?.isShowing ?: false
                else -> false
            }
        }
    private val isLoadingShown: Boolean
        get() = loadingView != null

    private var countdownTimer: CountdownTimer? = null
    /**
     * Set once the root layout is ready; until then showSubtitleResource ignores every subtitle.
     */
    private var animating = false
    /**
     * Holds only the visible slots, in order, so a list index is the player index used by the view
     * model. It stays empty until setPlayersLayout runs, and profile, state and description
     * updates do nothing before then.
     */
    private var profileViews: MutableList<WaitingPlayersProfileView> = ArrayList()
    /**
     * Last subtitle actually shown; the same text arriving again is not re-announced.
     */
    private var lastSubtitle = ""

    //<editor-fold desc="Initialization">
    private fun setSpriteAndBackground() {
        (findViewCached(R.id.hourglassSpriteView) as SpriteView).setLoopEnabled(true)
        if (Utils.isChristmasTime())
            (findViewCached(R.id.rootView) as FrameLayout).setBackgroundResource(R.drawable.bg_menu_christmas_port)
    }

    /**
     * All three buttons share one icon size taken from the invite button's text paint, so the
     * icons match the text height.
     */
    private fun setupButtonIcons() {
        val paint = (findViewCached(R.id.inviteFriendsButton) as CustomButton).paint
        val metrics = paint.fontMetrics
        // 80% of the font's full height; for top -30 and bottom 8 this is (8 - -30) * 0.8 = 30.4,
        // truncated to 30, and each drawable is then scaled with 60 and 30.
        val size = ((metrics.bottom - metrics.top) * 0.8f).toInt()
        var drawable = DrawableUtils.getScaledDrawable(
            resources,
            R.drawable.ic_friends,
            size * 2,
            size.toInt()
        )
        (findViewCached(R.id.inviteFriendsButton) as CustomButton).setCompoundDrawablesWithIntrinsicBounds(
            drawable, null, null, null
        )

        drawable = DrawableUtils.getScaledDrawable(
            resources,
            R.drawable.ic_share_thin,
            size * 2,
            size.toInt()
        )
        (findViewCached(R.id.inviteByAppsButton) as CustomButton).setCompoundDrawablesWithIntrinsicBounds(
            drawable, null, null, null
        )

        drawable = DrawableUtils.getScaledDrawable(
            resources,
            R.drawable.ic_lock_opened,
            size * 2,
            size.toInt()
        )
        (findViewCached(R.id.turnPublicButton) as CustomButton).setCompoundDrawablesWithIntrinsicBounds(
            drawable, null, null, null
        )
    }

    /**
     * Must run before any view lookup, because it is the first to read binding and so inflates the
     * layout.
     */
    private fun readIntents() {
        // A missing extra gives index 0, the first DeeplinkType; an index outside the enum throws
        // ArrayIndexOutOfBoundsException.
        val roomEntryType =
            DeeplinkType.values()[intent.getIntExtra("room_entry_type", 0)]
        val isRematch = intent.getBooleanExtra("is_rematch", false)
        onlineViewModelInit(roomEntryType, isRematch)
        // Gives the layout's data-binding expressions the activity as lifecycle owner and the
        // shared view model, so bound views update with the LiveData.
        binding.apply {
            setLifecycleOwner(this@OnlineWaitingPlayersActivity)
            viewModel = this@OnlineWaitingPlayersActivity.viewModel
        }
        observeViewModel()
    }

    private fun onlineViewModelInit(roomEntryType: DeeplinkType, isRematch: Boolean) {
        viewModel.init(
            onlineGameCreator,
            roomEntryType,
            isRematch,
            ToastProvider()
        )
    }

    /**
     * Every button only forwards to the view model; the resulting state comes back through the
     * observers registered in observeViewModel.
     */
    override fun bindListeners() {
        (findViewCached(R.id.startButton) as CustomButton).setOnClickListener { viewModel.onStartClicked() }
        (findViewCached(R.id.inviteFriendsButton) as CustomButton).setOnClickListener { viewModel.onInviteFriendsClicked() }
        (findViewCached(R.id.inviteByAppsButton) as CustomButton).setOnClickListener { viewModel.onInviteByAppsClicked() }
        (findViewCached(R.id.turnPublicButton) as CustomButton).setOnClickListener { viewModel.onTurnRoomPublicClicked() }
        (findViewCached(R.id.deselectPlayerView) as PuncturedView).setOnClickListener { viewModel.onDeselectPlayerPuncturedClicked() }
        (findViewCached(R.id.topBarBackButton) as ImageView).setOnClickListener { viewModel.onExitClicked() }
        val rootView = findViewCached(R.id.rootView) as FrameLayout
        // The subtitle is first shown only after the root has been laid out, which also sets
        // animating so later subtitle updates are accepted.
        LayoutReadyListener(rootView) { showSubtitleFirst() }
    }

    /**
     * Adds the chat fragment to chatContainer with a plain commit.
     */
    private fun initChat() {
        chatFragment = ChatFragment()
        chatFragment.setScreen(ChatFragment.Screen.WAITING_PLAYERS)
        // When the chat closes, any dialog held back by showDialog is shown now and the holder is
        // cleared, so it is shown only once.
        chatFragment.setDismissedListener(object : ChatListener() {
            override fun onChatClosed() {
                onDialogDismissed(this@OnlineWaitingPlayersActivity, dialogShown)
                dialogShown = null
            }
        })
        supportFragmentManager.beginTransaction().apply {
            add(R.id.chatContainer, chatFragment)
            commit()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Listeners">
    private fun observeViewModel() {
        // LiveData delivers values only once the activity is at least started, so these callbacks
        // first run after onCreate has finished initChat and the view setup.
        with(viewModel) {
            titleDescription.observe(this@OnlineWaitingPlayersActivity, Observer(::setTitleDescription))
            subtitleResource.observe(
                this@OnlineWaitingPlayersActivity,
                Observer(::showSubtitleResource)
            )

            playersLayout.observe(this@OnlineWaitingPlayersActivity, Observer(::setPlayersLayout))
            profiles.observe(this@OnlineWaitingPlayersActivity, Observer(::setProfiles))
            descriptions.observe(this@OnlineWaitingPlayersActivity, Observer(::setDescriptions))
            profileStates.observe(this@OnlineWaitingPlayersActivity, Observer(::setProfileStates))

            chatVisibility.observe(this@OnlineWaitingPlayersActivity, Observer(::setChatVisibility))
            serverMessage.observe(this@OnlineWaitingPlayersActivity, Observer(::setServerMessage))
            serverMessageAlt.observe(
                this@OnlineWaitingPlayersActivity,
                Observer(::setServerMessageAlt)
            )
            countdown.observe(this@OnlineWaitingPlayersActivity, Observer(::setCountdown))
            status.observe(this@OnlineWaitingPlayersActivity, Observer(::setStatus))
            targetScreen.observe(this@OnlineWaitingPlayersActivity, Observer(::setTargetScreen))

            title.observe(this@OnlineWaitingPlayersActivity, Observer { setTitle(it) })
            // Only changes a loading view already on screen; showLoading reads the current value
            // itself when it creates one.
            loadingText.observe(this@OnlineWaitingPlayersActivity, Observer { loadingView?.setMessageText(it) })
            subtitle.observe(this@OnlineWaitingPlayersActivity, Observer(::showSubtitle))
            profileToSwap.observe(this@OnlineWaitingPlayersActivity, Observer(::swapProfiles))
        }
    }

    /**
     * Rebuilds the slot list from the six profile views. It hides them all, drops the slots beyond
     * the player count, then shows the rest with margins for that count. Each remaining view
     * becomes a puncture target of the deselect overlay.
     */
    private fun setPlayersLayout(playersLayout: NumberOfPlayers) {
        val player1ProfileView = findViewCached(R.id.profile1) as WaitingPlayersProfileView
        val player2ProfileView = findViewCached(R.id.profile2) as WaitingPlayersProfileView
        val player3ProfileView = findViewCached(R.id.profile3) as WaitingPlayersProfileView
        val player4ProfileView = findViewCached(R.id.profile4) as WaitingPlayersProfileView
        val player5ProfileView = findViewCached(R.id.profile5) as WaitingPlayersProfileView
        val player6ProfileView = findViewCached(R.id.profile6) as WaitingPlayersProfileView

        profileViews = mutableListOf(
            player1ProfileView,
            player2ProfileView,
            player3ProfileView,
            player4ProfileView,
            player5ProfileView,
            player6ProfileView
        )
        // Hiding all six first leaves the dropped slots hidden when the layout changes from a
        // larger to a smaller game.
        profileViews.forEach { it.visibility = View.GONE }

        // TWO keeps profiles 1 and 2, FOUR keeps 1 to 4, and any other value keeps all six.
        when (playersLayout) {
            NumberOfPlayers.TWO -> {
                profileViews.remove(player3ProfileView)
                profileViews.remove(player4ProfileView)
                profileViews.remove(player5ProfileView)
                profileViews.remove(player6ProfileView)
            }
            NumberOfPlayers.FOUR -> {
                profileViews.remove(player5ProfileView)
                profileViews.remove(player6ProfileView)
            }
            else -> {
            }
        }

        // Horizontal margin by player count: TWO uses space_35, FOUR uses space_15, the rest use
        // space_2; vertical margin is always space_5.
        val d5 = resources.getDimension(R.dimen.space_5).toInt()
        val d2 = resources.getDimension(R.dimen.space_2).toInt()
        val d35 = resources.getDimension(R.dimen.space_35).toInt()
        val d15 = resources.getDimension(R.dimen.space_15).toInt()

        (findViewCached(R.id.deselectPlayerView) as PuncturedView).clearPunctures()
        profileViews.withIndex().forEach { (index, view) ->
            view.visibility = View.VISIBLE
            // The index is the slot's place in the trimmed list; with FOUR, a click on profile3
            // reports index 2.
            view.setOnClickListener { viewModel.onProfileClicked(index) }
            when (playersLayout) {
                NumberOfPlayers.TWO -> ViewUtils2.setMargins(
                    view,
                    d35, d5,
                    d35, d5
                )
                NumberOfPlayers.FOUR -> ViewUtils2.setMargins(
                    view,
                    d15, d5,
                    d15, d5
                )
                else -> ViewUtils2.setMargins(
                    view,
                    d2, d5,
                    d2, d5
                )
            }
            (findViewCached(R.id.deselectPlayerView) as PuncturedView).addPunctureTarget(view)
        }
    }

    /**
     * Both indexes refer to profileViews. Each view is animated from its own place to the other's,
     * so the two appear to change places while their contents are updated elsewhere.
     */
    private fun swapProfiles(indexes: Pair<Int, Int>) {
        val first = profileViews[indexes.first]
        val second = profileViews[indexes.second]
        animateTranslation(first, first, second)
        animateTranslation(second, second, first)
    }

    /**
     * The array needs at least one entry per visible slot; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private fun setProfileStates(states: Array<PlayerState>) {
        profileViews.withIndex().forEach { (index, view) ->
            view.setProfileViewState(states[index])
        }
    }

    /**
     * Unlike states and descriptions, a short array is allowed: slots past its end and null
     * entries get their name and photo cleared.
     */
    private fun setProfiles(profiles: Array<PlayerProfile?>) {
        // The chat is refreshed before the slots, on every profiles update.
        chatFragment.refreshProfiles()
        profileViews.withIndex().forEach { (index, view) ->
            val profile = if (index < profiles.size) profiles[index] else null
            if (profile != null) {
                view.setName(profile.smallName)
                view.setPhoto(profile.photo)
            } else {
                view.setName(null)
                view.setPhoto(null)
            }
        }
    }

    /**
     * Needs one description per visible slot, the same as setProfileStates.
     */
    private fun setDescriptions(descs: Array<String>) {
        profileViews.withIndex().forEach { (index, view) ->
            view.contentDescription = descs[index]
        }
    }

    /**
     * The toolbar gets the formatted accessibility description, and the visible title is the raw
     * text, with null shown as empty.
     */
    private fun setTitleDescription(title: String?) {
        val description = getString(R.string.waiting_players_title_description, title)
        setupToolbar(0, description)
        (findViewCached(R.id.topBarIconImage) as ImageView).visibility = View.GONE

        val titleTextView = findViewCached(R.id.topBarTitleTextView) as TextView
        titleTextView.text = title ?: ""
    }

    /**
     * Shows the held dialog immediately, skipping the chat check in showDialog.
     */
    private fun onDialogDismissed(activity: OnlineWaitingPlayersActivity, dialog: DialogInterface?) {
        dialog?.let {
            activity.showDialogNow(it)
        }
    }

    /**
     * Acts only when the requested state differs from the chat's current state; null changes
     * nothing.
     */
    private fun setChatVisibility(visible: Boolean?) {
        if (visible == true && !chatFragment.isChatVisible()) {
            chatFragment.showChat()
        } else if (visible == false && chatFragment.isChatVisible()) {
            chatFragment.hideChat()
        }
    }

    /**
     * Every call stops the running timer and the hourglass first. A value of zero or below leaves
     * both stopped; a positive value starts a new timer that writes into countdownTextView, and
     * the hourglass loops again.
     */
    private fun setCountdown(millis: Long) {
        countdownTimer?.stop()
        val countdownTextView = findViewCached(R.id.countdownTextView) as CustomTextView
        val hourglassSpriteView = findViewCached(R.id.hourglassSpriteView) as SpriteView

        hourglassSpriteView.stopAnimation()
        if (millis <= 0) return
        countdownTimer = CountdownTimer(countdownTextView, "%1\$s", millis, null).apply { start() }
        hourglassSpriteView.startAnimation()
    }

    /**
     * Toast statuses are reported handled at once. Dialog statuses are reported when their dialog
     * is dismissed, and LOADING_PROGRESS when the loading view goes away.
     */
    private fun setStatus(status: OnlineWaitingViewModel.Status?) {
        // A null status closes the current pending dialog and any loading view.
        if (status == null) {
            dismissPendingDialog()
            return
        }

        when (status) {
            OnlineWaitingViewModel.Status.ROOM_TURNED_PUBLIC -> {
                showToastAndMark(
                    R.string.waiting_players_room_turned_public,
                    status
                )
            }
            OnlineWaitingViewModel.Status.REQUEST_START_GAME_DENIED -> {
                showToastAndMark(
                    R.string.waiting_players_request_start_game_denied,
                    status
                )
            }
            OnlineWaitingViewModel.Status.LOADING_PROGRESS -> {
                showLoading()
            }
            OnlineWaitingViewModel.Status.TURN_ROOM_PUBLIC -> {
                showTurnRoomPublicDialog()
            }
            OnlineWaitingViewModel.Status.EXIT_CONFIRMATION -> {
                showExitDialog()
            }
            OnlineWaitingViewModel.Status.CONNECTION_CLOSED_ERROR -> {
                showConnectionClosedDialog()
            }
            // The friends results wait for the loading view to finish its dismissal before their
            // dialog opens.
            OnlineWaitingViewModel.Status.INVITE_FRIENDS -> {
                runAfterLoading { showInviteFriendsDialog() }
            }
            OnlineWaitingViewModel.Status.EMPTY_FRIENDS -> {
                runAfterLoading { showEmptyFriendsDialog() }
            }
            OnlineWaitingViewModel.Status.LOADING_FRIENDS_ERROR -> {
                runAfterLoading { showFriendsLoadingError() }
            }
            OnlineWaitingViewModel.Status.REMATCH_FAIL -> {
                showRematchFailDialog()
            }
            else -> {
            }
        }
    }

    /**
     * Server messages are shown only by taking over a loading view that is on screen.
     */
    private fun setServerMessage(message: String) {
        runAfterLoading {
            BranchSession.ActivityDialogs.handleMessage(this, message)
        }
    }

    private fun setServerMessageAlt(message: String) {
        runAfterLoading {
            BranchSession.ActivityDialogs.handleAlternativeMessage(this, message)
        }
    }

    /**
     * A null or unlisted target throws, so the view model must never reset this LiveData to null.
     */
    private fun setTargetScreen(target: OnlineWaitingViewModel.TargetScreen?) {
        when (target) {
            OnlineWaitingViewModel.TargetScreen.LOBBY -> openLobby()
            OnlineWaitingViewModel.TargetScreen.GAME -> openGame()
            OnlineWaitingViewModel.TargetScreen.HOME -> onExit()
            else -> throw RuntimeException("Invalid target screen.")
        }
    }
    //</editor-fold>

    //<editor-fold desc="Utils">
    private fun dismissLoading() {
        // LOADING_PROGRESS is reported handled only when a loading view actually existed.
        loadingView?.let {
            it.dismiss()
            loadingView = null
            viewModel.onStatusHandled(OnlineWaitingViewModel.Status.LOADING_PROGRESS)
        }
    }

    /**
     * Also clears the loading view, so a null status removes both kinds of overlay.
     */
    private fun dismissPendingDialog() {
        pendingDialog?.let {
            it.dismiss()
            pendingDialog = null
        }
        dismissLoading()
    }

    /**
     * A TranslationView copy of view is moved between the positions of origin and target inside
     * translationViewsContainer. The real view stays invisible until the animation ends, and then
     * the copy is removed.
     */
    private fun animateTranslation(view: View, origin: View, target: View) {
        val translationView = TranslationView(this, view)
        view.visibility = View.INVISIBLE
        (findViewCached(R.id.translationViewsContainer) as FrameLayout).addView(translationView)
        CardAnimator.translate(
            translationView, origin, target,
            Runnable {
                view.visibility =
                    View.VISIBLE
                (findViewCached(R.id.translationViewsContainer) as FrameLayout)
                    .removeView(translationView)
            }
        )
    }

    /**
     * The action is run only inside the loading view's dismissal callback; with no loading view,
     * or one that is not showing, the action is not run at all.
     */
    private fun runAfterLoading(action: () -> Unit) {
        loadingView?.let {
            if (it.isShowing()) {
                it.dismissThen {
                    action()
                    // Cleared and reported after the action has run, the same way dismissLoading
                    // does it.
                    loadingView = null
                    viewModel.onStatusHandled(OnlineWaitingViewModel.Status.LOADING_PROGRESS)
                }
            }
        }
    }

    private fun showSubtitle(subtitle: String) {
        AccessibilityUtils.showText(this, findViewCached(R.id.subtitleTextView) as CustomTextView, subtitle)
    }

    /**
     * The status is marked handled as soon as the toast is queued.
     */
    private fun showToastAndMark(res: Int, status: OnlineWaitingViewModel.Status) {
        val message = getString(res)
        Toaster.makeText(this, message, Toast.LENGTH_SHORT).show()
        viewModel.onStatusHandled(status)
    }
    //</editor-fold>

    //<editor-fold desc="Callbacks">
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null keeps the framework from restoring the previous fragments; a recreated
        // instance instead goes to HomeActivity and finishes right away.
        super.onCreate(null)

        if (savedInstanceState != null) {
            openActivity(Intent(this, HomeActivity::class.java), true)
            finish()
            return
        }

        val tracker = Tracker.getInstance()
        tracker.trackScreen("Online Waiting Players")
        // Runs before the sprite, icon and chat setup because it inflates the layout those steps
        // look up.
        readIntents()

        loadBannerAd(R.string.banner_ad_unit_id_online_waiting)
        loadInterstitialAd(R.string.interstitial_ad_unit_id_quit_waiting_players)

        setSpriteAndBackground()
        setupButtonIcons()
        initChat()

        viewModel.exitWaitingPlayers()
    }

    override fun onStart() {
        super.onStart()
        // The paused flag is cleared before the view model is told the screen has started.
        OnlineConfig.setPaused(false)
        viewModel.waitingPlayersStarted()
    }

    override fun onStartActivity() {
        super.onStartActivity()
        viewModel.ensureBaseOnlineGameCreator()
    }

    private fun showSubtitleFirst() {
        animating = true
        AccessibilityUtils.showView(this, findViewCached(R.id.subtitleTextView) as CustomTextView)
    }

    override fun onExit() {
        super.onExit()
        finishActivity()
    }

    /**
     * Does not call super, so back never closes the screen directly; it goes through the view
     * model's exit handling.
     */
    override fun onBackPressed() {
        viewModel.onExitClicked()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    /**
     * Accepted only once the layout is ready, when the text is non-empty and new, and while no
     * loading view or pending dialog is showing. A skipped subtitle is not recorded, so it can
     * still be shown on a later update.
     */
    private fun showSubtitleResource(textResource: Int) {
        val subtitle: String = getString(textResource)
        if (animating && subtitle.isNotEmpty()) {
            if (subtitle != lastSubtitle && !isLoadingShown && !isDialogShowing) {
                lastSubtitle = subtitle
                showSubtitle(subtitle)
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Actions">
    private fun showInviteFriendsDialog() {
        // The dialog's dismiss action reports INVITE_FRIENDS handled. It is shown through
        // showDialogNow as a fragment transaction.
        val dialog = InviteFriendsDialog().apply {
            getDialog()
            setup(
                onlineGameCreator,
                viewModel.getInviteRoom(),
                viewModel.getInviteFriends()
            )
            setOnDismissAction { viewModel.onStatusHandled(OnlineWaitingViewModel.Status.INVITE_FRIENDS) }
        }
        showDialog(dialog)
    }

    private fun showEmptyFriendsDialog() {
        // The callback passed in opens the Facebook page through the view model; dismissing
        // reports EMPTY_FRIENDS handled.
        val dialog = EmptyFriendsDialog(this) {
            viewModel.openFacebookWebPage()
        }.apply {
            setOnDismissListener { viewModel.onStatusHandled(OnlineWaitingViewModel.Status.EMPTY_FRIENDS) }
        }
        showDialog(dialog)
    }

    private fun showFriendsLoadingError() {
        val dialog = DialogFactory.createMessageDialog(
            this,
            R.string.dialog_error_title,
            R.string.dialog_invite_friends_failed_to_load
        ).apply {
            setOnDismissListener { viewModel.onStatusHandled(OnlineWaitingViewModel.Status.LOADING_FRIENDS_ERROR) }
        }
        showDialog(dialog)
    }

    /**
     * Uses the current loadingText, falling back to R.string.empty when none has been posted.
     */
    private fun showLoading() {
        val loadingText = viewModel.loadingText.value ?: R.string.empty
        loadingView = LoadingView(this, loadingText).apply { show(this@OnlineWaitingPlayersActivity) }
    }

    private fun showExitDialog() {
        DialogFactory.createExitDialog(this, false) { viewModel.confirmExit() }
            .apply { setOnDismissListener { viewModel.onStatusHandled(OnlineWaitingViewModel.Status.EXIT_CONFIRMATION) } }
            .also { showDialog(it) }
    }

    private fun showTurnRoomPublicDialog() {
        DialogFactory.createTurnRoomPublicDialog(this) { viewModel.turnedRoomPublic() }
            .apply { setOnDismissListener { viewModel.onStatusHandled(OnlineWaitingViewModel.Status.TURN_ROOM_PUBLIC) } }
            .also { showDialog(it) }
    }

    /**
     * Closes any loading view first so the error dialog is not covered. The positive action
     * dismisses the dialog, which also fires the dismiss listener, so both
     * connectionClosedErrorHandled and the status report run.
     */
    private fun showConnectionClosedDialog() {
        dismissLoading()
        val errorMessage = viewModel.getConnectionClosedErrorMessage()
        DialogFactory.createMessageDialog(this, R.string.dialog_error_title, errorMessage)
            .apply {
                setPositiveAction(Runnable {
                    dismiss()
                    viewModel.connectionClosedErrorHandled()
                })
            }
            .apply { setOnDismissListener { viewModel.onStatusHandled(OnlineWaitingViewModel.Status.CONNECTION_CLOSED_ERROR) } }
            .also { showDialog(it) }
    }

    private fun showRematchFailDialog() {
        DialogFactory.createRematchFailDialog(this) { viewModel.rematchNotPossibleHandled() }
            .apply { setOnDismissListener { viewModel.onStatusHandled(OnlineWaitingViewModel.Status.REMATCH_FAIL) } }
            .also { showDialog(it) }
    }

    /**
     * Only one dialog is pending at a time. While the chat is open the new dialog replaces any
     * held one without being shown; otherwise the previous pending dialog is dismissed and the new
     * one is shown at once.
     */
    private fun showDialog(dialog: DialogInterface) {
        if (chatFragment.isChatOpened()) {
            dialogShown = dialog
        } else {
            pendingDialog?.dismiss()
            pendingDialog = dialog
            showDialogNow(pendingDialog!!)
        }
    }

    /**
     * InviteFriendsDialog goes through a fragment transaction tagged with this class's simple
     * name, and any fragment already under that tag is removed in the same transaction. A plain
     * Dialog is shown directly, and any other DialogInterface is ignored.
     */
    private fun showDialogNow(dialog: DialogInterface) {
        when (dialog) {
            is InviteFriendsDialog -> {
                supportFragmentManager.beginTransaction().apply {
                    val friendsDialog =
                        supportFragmentManager.findFragmentByTag(OnlineWaitingPlayersActivity::class.java.simpleName)

                    friendsDialog?.let {
                        remove(it)
                    }
                    // This show call commits the transaction, including the removal above.
                    dialog.show(this, OnlineWaitingPlayersActivity::class.java.simpleName)
                }
            }
            is android.app.Dialog -> dialog.show()
        }
    }

    /**
     * Opens the lobby and finishes this screen.
     */
    private fun openLobby() {
        val intent = Intent(this, LobbyActivity::class.java)
        openActivity(intent, true)
        finishActivity()
    }

    /**
     * Passes on this screen's is_rematch and room_entry_type extras, with the same defaults
     * readIntents uses.
     */
    private fun openGame() {
        val intent = Intent(this, OnlineGameActivity::class.java)
        intent.putExtra(
            "is_rematch",
            this@OnlineWaitingPlayersActivity.intent.getBooleanExtra(
                "is_rematch",
                false
            )
        )
        intent.putExtra(
            "room_entry_type",
            this@OnlineWaitingPlayersActivity.intent.getIntExtra("room_entry_type", 0)
        )
        openActivity(intent, true)
    }

    /**
     * Views are looked up once and then served from viewCache; ids that had no view are looked up
     * again on each call.
     */
    override fun findViewCached(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    override fun getActivityType(): Int {
        return 4
    }
    //</editor-fold>
}
