/*
 * Keeps the friends screen's lists. load reads the accepted friends and the pending requests from
 * OnlineManager and turns each roster entry into a FriendProfile with the last known presence;
 * publish then posts both lists and the group titles. Presence updates arrive through the
 * OnlineConnection callback and roster loads through the roster listener; start registers both and
 * stop removes them. Answers to requests and removals reload the lists on success or raise
 * requestFailed.
 */
package br.com.zenlato.smartTruco.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.core.online.OnlineConfig
import br.com.zenlato.smartTruco.core.online.OnlineConnection
import br.com.zenlato.smartTruco.core.online.OnlineManager
import br.com.zenlato.smartTruco.model.PlayerProfile
import br.com.zenlato.smartTruco.model.UserPlayerProfile
import br.com.zenlato.smartTruco.persistence.database.FriendProfile
import br.com.zenlato.smartTruco.roomaction.ConnectionStatus
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterEntry
import org.jivesoftware.smack.roster.RosterLoadedListener

/**
 * The friends screen: the user's profile, his friends and the friendship requests he received
 * (from his roster on the game's server, through OnlineManager), the friends' presence, and the
 * answers to the requests. Failed requests and the user's photo sync are told to the screen.
 */
class FriendsViewModel(application: Application) : AndroidViewModel(application),
    OnlineConnection.Callback, RosterLoadedListener {

    enum class PhotoSyncStatus {
        PHOTO_SYNCHRONIZED
    }

    val profile = MutableLiveData<PlayerProfile>()
    /** (friends, pending requests). */
    val friends = MutableLiveData<Pair<List<FriendProfile>, List<FriendProfile>>>()
    /** The titles of the two groups (requests, friends) with how many each holds. */
    val friendNames = MutableLiveData<List<String>>()
    val requestFailed = MutableLiveData<Boolean>()
    val photoSyncStatus = MutableLiveData<PhotoSyncStatus>()

    /**
     * The last presence for each user id, kept across loads so that profiles rebuilt by load keep
     * a status already received.
     */
    private val statuses = HashMap<String, ConnectionStatus>()
    private var accepted: List<FriendProfile> = emptyList()
    private var pending: List<FriendProfile> = emptyList()

    fun start() {
        profile.value = UserPlayerProfile.getInstance()
        OnlineConfig.connection.addCallback(this)
        // Presence updates can start before the lists exist; they are stored in statuses and
        // applied once load runs.
        OnlineConfig.connection.startUserUpdates()
        OnlineManager.addRosterListener(this)
        // When the user is not logged in yet, the lists wait for onRosterLoaded.
        if (OnlineManager.isLoggedIn()) {
            load()
        }
    }

    fun stop() {
        OnlineConfig.connection.removeCallback(this)
        OnlineManager.removeRosterListener(this)
    }

    fun hasNoFriends(): Boolean = accepted.isEmpty() && pending.isEmpty()

    fun retry() {
        requestFailed.value = false
        load()
    }

    fun removeFriend(friend: FriendProfile) {
        answer(OnlineManager.removeFriend(friend.id))
    }

    fun onFriendshipRequestResponded(friend: FriendProfile, accepted: Boolean) {
        answer(OnlineManager.answerRequest(friend.id, accepted))
    }

    fun acknowledgePhotoSync(status: PhotoSyncStatus) {
        // Cleared only when it still holds the status that was shown, so the event is not shown
        // twice.
        if (photoSyncStatus.value == status) {
            photoSyncStatus.value = null
        }
    }

    override fun onRosterLoaded(roster: Roster) {
        load()
    }

    override fun onRosterLoadingFailed(exception: Exception) {
        requestFailed.postValue(true)
    }

    /** A friend's presence changed; the server telling of the user himself means his photo was synchronized. */
    override fun onUserUpdated(userId: String, status: ConnectionStatus) {
        // The user's own update is not stored as presence and does not republish the lists.
        if (userId == UserPlayerProfile.getInstance().id) {
            photoSyncStatus.postValue(PhotoSyncStatus.PHOTO_SYNCHRONIZED)
            return
        }
        // The profiles already published are changed in place and then posted again, so observers
        // see the new status.
        statuses[userId] = status
        (accepted + pending).filter { it.id == userId }.forEach { it.setStatus(status) }
        publish()
    }

    private fun answer(success: Boolean) {
        // A successful answer reloads everything from OnlineManager instead of editing the lists
        // here.
        if (success) load() else requestFailed.postValue(true)
    }

    private fun load() {
        accepted = OnlineManager.getFriends().map(::toFriend)
        pending = OnlineManager.getPendingRequests().map(::toFriend)
        publish()
    }

    private fun toFriend(entry: RosterEntry): FriendProfile {
        // The id is the local part of the JID when there is one, else the whole JID; the name
        // falls back to that id, and a user not heard from yet starts as OFFLINE.
        val id = entry.jid.localpartOrNull?.toString() ?: entry.jid.toString()
        return FriendProfile(id, entry.name ?: id).apply {
            setStatus(statuses[id] ?: ConnectionStatus.OFFLINE)
        }
    }

    private fun publish() {
        val context = getApplication<Application>()
        // postValue lets this run from listener threads as well. The titles put requests first,
        // while friends holds (accepted, pending); e.g. 2 requests and 5 friends give titles
        // ending in (2) and (5), in that order.
        friendNames.postValue(listOf(
            context.getString(R.string.friends_activity_friendship_request_list) + " (" + pending.size + ")",
            context.getString(R.string.friends_activity_friends_list) + " (" + accepted.size + ")"
        ))
        friends.postValue(Pair(accepted, pending))
    }
}
