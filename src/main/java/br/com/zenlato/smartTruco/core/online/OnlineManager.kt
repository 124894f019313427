/*
 * Reads and changes the user's friendships in the Smack roster of whatever connection OnlineConfig
 * holds; that roster, fetched anew on every call, is the only state. The queries sort roster
 * entries by subscription type and by whether this user still has a subscription asked. Changes go
 * to the server. Sending a request runs on its own thread and answers on the main thread, while
 * answering and removing block the caller and return false on any exception.
 */
package br.com.zenlato.smartTruco.core.online

import android.os.Handler
import android.os.Looper
import br.com.zenlato.smartTruco.model.PlayerProfile
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterEntry
import org.jivesoftware.smack.roster.RosterLoadedListener
import org.jivesoftware.smack.roster.packet.RosterPacket

/**
 * The user's friendships on the game's server: his roster of the online connection. A friend is
 * a roster entry subscribed both ways; a request sent waits for the other's answer; a request
 * received is a subscription asked by a user not subscribed to yet.
 */
object OnlineManager {

    /**
     * Lets Java callers write OnlineManager.instance; it is the object itself.
     */
    @JvmField
    val instance: OnlineManager = this

    /**
     * Read from OnlineConfig on every access, so a connection swapped there is used by the very
     * next call with nothing to reset here.
     */
    private val connection: OnlineConnection
        get() = OnlineConfig.connection

    private val roster: Roster
        get() = connection.getRoster()

    /**
     * Carries sendFriendshipRequest's result back to the main thread, where the callback may touch
     * views.
     */
    private val main = Handler(Looper.getMainLooper())

    /** Logged in with the roster loaded: friendships can be checked. */
    fun isLoggedIn(): Boolean = connection.isAuthenticated() && roster.isLoaded

    fun addRosterListener(listener: RosterLoadedListener) {
        roster.addRosterLoadedListener(listener)
    }

    fun removeRosterListener(listener: RosterLoadedListener) {
        roster.removeRosterLoadedListener(listener)
    }

    fun isFriend(userId: String?): Boolean =
        entryOf(userId)?.type == RosterPacket.ItemType.both

    fun hasPendingRequest(userId: String?): Boolean {
        val entry = entryOf(userId) ?: return false
        // An entry whose subscription this user still has asked, and which is not yet mutual, is a
        // request sent and awaiting the other's answer; an unknown or null user gives false.
        return entry.isSubscriptionPending && entry.type != RosterPacket.ItemType.both
    }

    /** Asks the user of the profile for his friendship; onDone tells, on the main thread, whether it was sent. */
    fun sendFriendshipRequest(profile: PlayerProfile, onDone: (Boolean) -> Unit) {
        // createEntry waits for the server's reply, so it runs on a thread of its own; any
        // exception from the jid lookup or createEntry is reported as false.
        Thread {
            val sent = try {
                roster.createEntry(connection.userJid(profile.id), profile.name, null)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            main.post { onDone(sent) }
        }.start()
    }

    /** The friends: entries subscribed both ways. */
    fun getFriends(): List<RosterEntry> =
        roster.entries.filter { it.type == RosterPacket.ItemType.both }

    /** The requests received: entries the user is asked for and has not answered. */
    fun getPendingRequests(): List<RosterEntry> =
        roster.entries.filter { (it.type == RosterPacket.ItemType.from || it.type == RosterPacket.ItemType.none) && !it.isSubscriptionPending }

    /** Accepts (subscribed, and asks back) or declines (unsubscribed) the request of the user. */
    fun answerRequest(userId: String, accepted: Boolean): Boolean = try {
        val jid = connection.userJid(userId)
        if (accepted) {
            // The grant goes out before the entry is made, so if createEntry then fails the other
            // user already holds the subscription though false is returned; createEntry keeps the
            // entry's current name, or none when there is no entry.
            send(Presence(Presence.Type.subscribed).apply { to = jid })
            roster.createEntry(jid, roster.getEntry(jid)?.name, null)
        } else {
            send(Presence(Presence.Type.unsubscribed).apply { to = jid })
            roster.getEntry(jid)?.let { roster.removeEntry(it) }
        }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /** Ends the friendship with the user. */
    fun removeFriend(userId: String): Boolean = try {
        // Also true when the user has no entry, since there is then nothing to remove.
        roster.getEntry(connection.userJid(userId))?.let { roster.removeEntry(it) }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    private fun send(presence: Presence) {
        connection.sendStanza(presence)
    }

    private fun entryOf(userId: String?): RosterEntry? =
        if (userId == null) null else roster.getEntry(connection.userJid(userId))
}
