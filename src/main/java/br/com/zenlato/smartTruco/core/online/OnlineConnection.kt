/*
 * Keeps one Smack XMPP connection to the game server and turns what arrives on it into calls on
 * several listener sets. connect tries in the background; once the socket is up,
 * ConnectionStateListener logs in, creates the account when login is refused, and after
 * authentication starts keep-alive pings and rejoins a pending room. Every incoming stanza passes
 * through handleStanzaInternal, which hands game extensions to handleGameMessage and admin chats
 * to the chat listeners. Requests go out as IQs on their own threads, and the room itself is
 * entered in invitationReceived. Flags such as disconnecting, reconnectPending, joinOnly and
 * creatingRoom carry state between these paths, which run on different threads.
 */
package br.com.zenlato.smartTruco.core.online

import android.content.Context
import android.os.Handler
import android.util.Log
import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.core.online.ChatMessageListener
import br.com.zenlato.smartTruco.core.online.FriendRequestListener
import br.com.zenlato.smartTruco.core.online.GameServerListener
import br.com.zenlato.smartTruco.core.online.packets.AckRequest
import br.com.zenlato.smartTruco.core.online.packets.CreateRoomRequest
import br.com.zenlato.smartTruco.core.online.packets.GameExtensionProvider
import br.com.zenlato.smartTruco.core.online.packets.GameMessageExtension
import br.com.zenlato.smartTruco.core.online.packets.InviteFriendRequest
import br.com.zenlato.smartTruco.core.online.packets.JoinPasswordRoomRequest
import br.com.zenlato.smartTruco.core.online.packets.JoinRoomRequest
import br.com.zenlato.smartTruco.core.online.packets.OnlineRequest
import br.com.zenlato.smartTruco.core.online.packets.PreferencesRequest
import br.com.zenlato.smartTruco.core.online.packets.StartGameRequest
import br.com.zenlato.smartTruco.model.UserPlayerProfile
import br.com.zenlato.smartTruco.persistence.preferences.Preferences
import br.com.zenlato.smartTruco.roomaction.ConnectionStatus
import br.com.zenlato.smartTruco.util.EmulatorDetector
import br.com.zenlato.smartTruco.util.Logger
import br.com.zenlato.smartTruco.util.TextSanitizer
import br.com.zenlato.smartTruco.util.Tracker
import br.com.zenlato.smartTruco.util.Utils
import br.com.zenlato.smarttruco.gamecore.enums.DeckType
import br.com.zenlato.smarttruco.gamecore.enums.MaoDeFerroType
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType
import br.com.zenlato.smarttruco.gamecore.model.ChatMessage
import br.com.zenlato.smarttruco.gamecore.model.GameMessage
import br.com.zenlato.smarttruco.gamecore.model.RoomInfo
import br.com.zenlato.smarttruco.gamecore.model.ServerSummary
import br.com.zenlato.smarttruco.gamecore.model.messages.FriendInviteToRoomMessage
import br.com.zenlato.smarttruco.gamecore.model.messages.PlayerInMessage
import br.com.zenlato.smarttruco.gamecore.model.messages.PlayerOutMessage
import br.com.zenlato.smarttruco.gamecore.model.messages.PlayerReInMessage
import com.google.gson.Gson
import org.jxmpp.jid.BareJid
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.EntityJid
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Localpart
import org.jxmpp.jid.parts.Resourcepart
import org.jxmpp.stringprep.XmppStringprepException
import java.net.InetAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArraySet
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.MessageListener
import org.jivesoftware.smack.ReconnectionListener
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.filter.StanzaIdFilter
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.packet.XMPPError
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterListener
import org.jivesoftware.smack.sasl.SASLError
import org.jivesoftware.smack.sasl.SASLErrorException
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.iqregister.AccountManager
import org.jivesoftware.smackx.muc.InvitationListener
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.muc.packet.MUCUser
import org.jivesoftware.smackx.muc.provider.MUCUserProvider

/**
 * Each instance builds its connection, reconnection manager and keep-alive manager once, in its
 * property initializers, and reuses them for every later connect and disconnect.
 */
class OnlineConnection(private val mContext: Context) : MessageListenerRegistry, InvitationListener {

	companion object {
		/**
		 * Runs when the class is first loaded, so the library that holds
		 * getOpenfireKeystorePassword is loaded before createSslContext can call it.
		 */
		init {
			System.loadLibrary("native-lib")
		}

		private val TAG: String = OnlineConnection::class.java.simpleName

		// Keystore password is provided by the native library.
		external fun getOpenfireKeystorePassword(): String
	}

	// Identifies which failure path produced a join error, for event tracking.
	enum class JoinErrorCase {
		/**
		 * Only the constant's name reaches the tracker, through the string template in
		 * notifyJoinErrorInternal, so renaming a constant changes the logged detail.
		 */
		ONE,
		TWO,
		THREE,
		FOUR,
		FIVE,
		SIX,
		SEVEN,
		EIGHT,
		NINE,
		TEN,
		ELEVEN,
		TWELVE,
		THIRTEEN
	}

	interface ConnectionStatusListener {
		fun onDisconnected() {}
		fun onConnected() {}
		/**
		 * Defaults to onDisconnected, so a listener that overrides only onDisconnected also hears
		 * closes that come without an error.
		 */
		fun onConnectionClosed() { onDisconnected() }
		fun onRoomPresenceChanged() {}
		fun onReconnectAttempt(attempt: Int) {}
	}

	/**
	 * Told of the connection's state, of the presence of the user's friends (user updates), of the
	 * room lists the server sends (room updates) and of the admin's messages (notification updates).
	 */
	interface Callback {
		fun onConnected() {}
		fun onDisconnected() {}
		fun onUserUpdated(userId: String, status: ConnectionStatus) {}
		fun onRoomsUpdated(summary: ServerSummary) {}
		fun onNotification(message: ChatMessage) {}
	}

	/**
	 * Has no default bodies, so every implementer handles all three; onReconnectError receives a
	 * string resource id.
	 */
	interface SessionListener {
		fun onReconnecting()
		fun onReconnectError(messageId: Int)
		fun onReentered()
	}

	/**
	 * These copy-on-write sets dispatch over a snapshot, so a listener may add or remove itself
	 * while being called from the stanza thread, and adding the same listener twice keeps one
	 * entry.
	 */
	private val messageListeners = CopyOnWriteArraySet<GameMessageListener>()
	/**
	 * Guards only isInRoom and invitationReceived; sendGameMessage and connect lock the instance
	 * instead.
	 */
	private val lock = Any()

	private val connectionStatusListeners = CopyOnWriteArraySet<ConnectionStatusListener>()
	private val sessionListeners = CopyOnWriteArraySet<SessionListener>()
	private val roomEventListeners =
		CopyOnWriteArraySet<GameServerListener>()
	private val friendRequestListeners =
		CopyOnWriteArraySet<FriendRequestListener>()
	private val chatListeners = CopyOnWriteArraySet<ChatMessageListener>()
	private val callbacks = CopyOnWriteArraySet<Callback>()
	private val connectionListener = ConnectionStateListener()
	private val reconnectionListener = ReconnectionStateListener()

	/**
	 * Set once the server account is created; it makes the close that follows the account's
	 * disconnect start a new connection that logs in with it.
	 */
	private var accountCreated = false
	/**
	 * True while a connect thread runs; isConnectedOrConnecting reads it so a second connect does
	 * not start a second thread.
	 */
	private var connecting = false
	/**
	 * Set by scheduleReconnect and cleared by authenticated or setAutoReconnect(false); while set,
	 * the next authentication rejoins the room in roomInfo.
	 */
	private var reconnectPending = false
	/**
	 * Counts ReconnectionManager failures and is reset to 0 only in authenticated.
	 */
	private var reconnectAttempts = 0
	/**
	 * Set by enableJoinOnly and cleared by every sendRequest except a PreferencesRequest; while
	 * set, invitations and join errors only trigger a room refresh.
	 */
	private var joinOnly = false
	/**
	 * Set when a JoinRoomRequest is sent and cleared after an invitation is handled or the join
	 * request fails; it is passed to the room event log.
	 */
	private var creatingRoom = false
	/**
	 * Set by disconnect and cleared at the start of each connect thread; it stops the connect loop
	 * and makes connected drop the link.
	 */
	private var disconnecting = false

	private var username: String? = null
	private var email: String? = null
	private var nickname: String? = null
	private var roomInfo: RoomInfo? = null
	private var chat: MultiUserChat? = null
	/**
	 * Gates the callbacks' share of handleServerSummary; startRoomUpdates sets it and nothing
	 * clears it.
	 */
	private var roomUpdates = false
	/**
	 * Gates the callbacks' share of admin chat messages in handleStanzaInternal.
	 */
	private var notificationUpdates = false

	// The server's addresses are settings (res/values/online.xml).
	private val xmppDomain: String = mContext.getString(R.string.online_xmpp_domain)
	private val serverJid: String = mContext.getString(R.string.online_server_jid)
	private val gameServiceJid: String = mContext.getString(R.string.online_game_service_jid)

	// Why TLS can't be set up (the keystore could not be opened); connect then fails at once.
	private var sslFailure: Exception? = null

	/**
	 * Property initializers run top to bottom, so xmppDomain and sslFailure must stay declared
	 * above: createXmppConnection reads xmppDomain and may set sslFailure, and an sslFailure
	 * initializer running after this one would reset it to null.
	 */
	private var connection: XmppConnection = createXmppConnection().apply {
		// In milliseconds, so 20 seconds; sendRequest waits on SmackConfiguration's default reply
		// timeout instead.
		replyTimeout = 20000
		addConnectionListener(connectionListener)
		// A synchronous listener with a filter that accepts everything, so every stanza reaches
		// handleStanzaInternal in arrival order on the connection's processing thread.
		addSyncStanzaListener({ stanza -> handleStanzaInternal(stanza) }, AcceptAllStanzaFilter)
		setUseStreamManagementResumption(false)
	}
	private var reconnectionManager: ReconnectionManager =
		ReconnectionManager.getInstanceFor(connection).apply {
			addReconnectionListener(reconnectionListener)
			// Automatic reconnection starts off until setAutoReconnect(true), so by default both
			// close handlers take the notifyConnectionClosedInternal branch.
			disableAutomaticReconnection()
		}
	private var keepAliveManager: KeepAliveManager =
		KeepAliveManager(
			connection,
			object : KeepAliveManager.KeepAliveListener {
				// The keep-alive manager saw the link die; notifyConnectionDown reports it as a
				// connection error.
				override fun onConnectionDown() {
					notifyConnectionDown()
				}
			}
		)

	init {
		val pingInterval = MainApplication.instance.appConfigManager.appConfig.pingInterval
		// Only a positive configured interval replaces the keep-alive manager's own default; 0 or
		// a negative value keeps it.
		if (pingInterval > 0) {
			keepAliveManager.pingInterval = pingInterval
		}
		// ProviderManager is process-wide, so these registrations hold for every connection; the
		// MUC user parser reads invitation stanzas, and the game provider lets
		// handleStanzaInternal find GameMessageExtension under the same name and namespace.
		ProviderManager.addExtensionProvider(
			"x",
			"http://jabber.org/protocol/muc#user",
			MUCUserProvider()
		)
		ProviderManager.addExtensionProvider(
			"game",
			"urn:xmpp:game",
			GameExtensionProvider()
		)
	}

	/**
	 * Attached to the joined room by handlePlayerJoined; in a multi-user chat the sender's
	 * resource is his nickname in the room, so that becomes the chat message's sender.
	 */
	private val messageListener = MessageListener { message ->
		val from = message.from.resourceOrEmpty.toString()
		val body = message.body
		dispatchChatMessageInternal(ChatMessage(from, body))
	}

	private inner class ConnectionStateListener : ConnectionListener {
		override fun connected(connection: XMPPConnection) {
			Logger.DebugLog.log(TAG, "Connection established")
			try {
				// A disconnect requested while the socket was still opening wins: the new link is
				// dropped before login.
				if (disconnecting) {
					this@OnlineConnection.connection.disconnect()
					return
				}
				val tcpConnection = connection as XmppConnection
				MultiUserChatManager.getInstanceFor(tcpConnection).addInvitationListener(
					this@OnlineConnection
				)
				try {
					// The username serves as both login name and password.
					tcpConnection.login(username, username)
				} catch (ex: Exception) {
					// Only a SASL not_authorized failure is read as a missing account;
					// createAccountOnServer then creates it and disconnects, and connectionClosed
					// reconnects because accountCreated is set.
					if (ex is SASLErrorException) {
						val exception = ex.saslFailure
						if (exception.saslError == SASLError.not_authorized) {
							createAccountOnServer()
							return
						}
					}
					Logger.DebugLog.log(TAG, ex.message)
					ex.printStackTrace()
					notifyDisconnectedInternal()
				}
			} catch (e: Exception) {
				// Any other failure in the callback is rethrown on the main thread through
				// reportError.
				reportError(e)
			}
		}

		override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
			Logger.DebugLog.log(TAG, "Connection authenticated")
			try {
				// True only after scheduleReconnect, when a reconnect follows a close; then a room
				// still held in roomInfo is joined again.
				if (reconnectPending) {
					reconnectPending = false
					reconnectAttempts = 0
					if (roomInfo != null) {
						joinRoomInternal()
					}
				}
				// Pings start after each authentication and stop in both close handlers, so they
				// run only while logged in.
				keepAliveManager.start()
				notifyConnectedInternal()
			} catch (e: Exception) {
				reportError(e)
			}
		}

		override fun connectionClosed() {
			Logger.DebugLog.log(TAG, "Connection closed")
			try {
				keepAliveManager.stop()
				// Four cases: no disconnect requested with auto reconnect starts a new connect;
				// without auto reconnect only the close is reported; a requested disconnect after
				// account creation reconnects to log in; any other requested disconnect ends here.
				if (!disconnecting) {
					if (reconnectionManager.isAutomaticReconnectEnabled) {
						restartConnectionInternal()
					} else {
						notifyConnectionClosedInternal()
					}
				} else if (accountCreated) {
					accountCreated = false
					restartConnectionInternal()
				}
			} catch (e: Exception) {
				reportError(e)
			}
		}

		override fun connectionClosedOnError(connectionException: Exception) {
			Logger.DebugLog.log(TAG, "Connection closed with error: " + connectionException.message)
			try {
				keepAliveManager.stop()
				// With auto reconnect the ReconnectionManager does the reconnecting, so this only
				// marks the reconnect pending and tells the session listeners.
				if (reconnectionManager.isAutomaticReconnectEnabled) {
					scheduleReconnect()
				} else {
					notifyConnectionClosedInternal()
				}
				connectionException.printStackTrace()
			} catch (e: Exception) {
				reportError(e)
			}
		}

		override fun reconnectingIn(seconds: Int) {
			// No-op.
		}

		override fun reconnectionSuccessful() {
			// No-op.
		}

		override fun reconnectionFailed(arg0: Exception) {
			// No-op.
		}
	}

	private inner class ReconnectionStateListener : ReconnectionListener {
		override fun reconnectingIn(seconds: Int) {
			Logger.DebugLog.log(
				TAG,
				"Reconnecting in $seconds seconds"
			)
		}

		override fun reconnectionFailed(arg0: Exception) {
			// A worked count: failures 1 to 39 are only logged; the 40th turns off automatic
			// reconnection and reports the connection as lost, so no further failures arrive.
			reconnectAttempts++
			if (reconnectAttempts >= 40) {
				reconnectionManager.disableAutomaticReconnection()
				notifyReconnectErrorInternal(R.string.dialog_reconnection_internet_off)
			}
			Logger.DebugLog.log(
				TAG,
				"Reconnection failed. Attempt: $reconnectAttempts"
			)
		}
	}

	override fun addMessageListener(messageListener: GameMessageListener) {
		messageListeners.add(messageListener)
	}

	/**
	 * Locks the instance, so game messages from several threads go out one at a time.
	 */
	@Synchronized
	override fun sendGameMessage(message: GameMessage) {
		val stanza = Message().apply {
			// resolveJid returns null when gameServiceJid does not parse, and the message is still
			// sent with that recipient.
			to = resolveJid(gameServiceJid)
			type = Message.Type.chat
			addExtension(GameMessageExtension(message))
		}
		try {
			// A failed send is only printed; callers get no signal.
			connection.sendStanza(stanza)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun disconnect() {
		Log.d(TAG, "Disconnect method invoked.")
		// The flag is set before anything else, so a running connect loop stops at its next check
		// even when nothing is connected yet.
		disconnecting = true
		if (isConnected()) {
			// The blocking disconnect runs on its own thread, keeping network work off the
			// caller's thread.
			Thread { connection.disconnect() }.start()
		}
	}

	private fun createXmppConnection(): XmppConnection {
		val connectionConfig = XMPPTCPConnectionConfiguration.builder().apply {
			setSecurityMode(ConnectionConfiguration.SecurityMode.required)
			setHostnameVerifier(CproHostnameVerifier(xmppDomain))
			try {
				// A keystore failure is recorded instead of thrown, so construction finishes and
				// connect reports the failure.
				setCustomSSLContext(createSslContext())
			} catch (e: Exception) {
				Logger.DebugLog.log(TAG, "TLS can't be set up: " + e.message)
				sslFailure = e
			}

			setXmppDomain(xmppDomain)
			setPort(mContext.resources.getInteger(R.integer.online_server_port))
			setConnectTimeout(10000)
			setDebuggerEnabled(false)

			// Emulators connect to a fixed address from resources; devices resolve the configured
			// host name.
			if (EmulatorDetector.isEmulator()) {
				setHostAddress(InetAddress.getByName(mContext.getString(R.string.online_server_address)))
			} else {
				setHost(mContext.getString(R.string.online_server_host))
			}
		}.build()

		return XmppConnection(connectionConfig)
	}

	private fun createSslContext(): SSLContext {
		val keyStoreInputStream = mContext.resources.openRawResource(R.raw.keystore)
		// The raw resource is a BKS store used only for trust managers (no key managers are
		// passed), so the server certificate must chain to an entry in it.
		val keyStore = KeyStore.getInstance("BKS")
		keyStore.load(keyStoreInputStream, getOpenfireKeystorePassword().toCharArray())
		val trustManagerFactory = TrustManagerFactory.getInstance(
			TrustManagerFactory.getDefaultAlgorithm()
		)
		trustManagerFactory.init(keyStore)

		val sslContext = SSLContext.getInstance("TLS")
		sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
		return sslContext
	}

	private fun sendPresence(
		type: Presence.Type,
		mode: Presence.Mode? = null,
		to: Jid? = null
	): Boolean {
		// Returns false instead of throwing when the stanza cannot be sent; mode and recipient are
		// set only when given.
		var success: Boolean
		try {
			val presence = Presence(type)
			mode?.let { presence.mode = it }
			to?.let { presence.to = it }
			connection.sendStanza(presence)
			success = true
		} catch (e: Exception) {
			Logger.DebugLog.log(TAG, e.message)
			e.printStackTrace()
			success = false
		}
		return success
	}

	private fun scheduleReconnect() {
		reconnectPending = true
		notifyReconnecting()
	}

	private fun notifyConnectionDown() {
		// notifyConnectionError is looked up by reflection in the connection's superclasses; if it
		// is not found, nothing happens, and any reflection error is only printed.
		try {
			val method =
				Utils.getMethodFromSuperClass(connection.javaClass, "notifyConnectionError")
			method?.let {
				it.isAccessible = true
				it.invoke(connection, Exception("Connection with server is down."))
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	private fun createAccountOnServer() {
		val accountManager = AccountManager.getInstance(connection)
		try {
			// A null email makes the !! throw, which the catch below turns into a disconnect
			// notice like any other creation failure.
			val customAttrs = hashMapOf(
				"email" to email!!,
				"name" to UserPlayerProfile.getInstance().name
			)
			accountManager.createAccount(Localpart.from(username), username, customAttrs)
			accountCreated = true
		} catch (e: Exception) {
			Logger.DebugLog.log(TAG, "It wasn't possible create an account on openfire")
			e.printStackTrace()
			notifyDisconnectedInternal()
		} finally {
			// Runs on success and failure alike; only on success does accountCreated make the
			// resulting close reconnect.
			disconnect()
		}
	}

	private fun sendUnavailablePresence(roomJid: EntityBareJid) {
		// Leaving a room is an unavailable presence sent to the room with the user's nickname as
		// the resource; roomInfo is cleared only if that presence was sent.
		val jid = JidCreate.entityFullFrom(roomJid, Resourcepart.from(nickname))
		if (sendPresence(Presence.Type.unavailable, to = jid)) {
			setRoomInfo(null)
		}
	}

	private fun reportError(e: Exception) {
		// Posting a Runnable that throws makes the exception surface on the main thread as
		// uncaught, instead of dying on a worker thread.
		Handler(MainApplication.instance.mainLooper).post(ExceptionRethrower(e))
	}

	private class ExceptionRethrower(private val e: Exception) : Runnable {
		override fun run() {
			throw e
		}
	}

	private fun resolveJid(string: String): Jid? {
		var jid: Jid?
		try {
			jid = JidCreate.from(string)
		} catch (e: XmppStringprepException) {
			Logger.DebugLog.log(TAG, e.message)
			e.printStackTrace()
			jid = null
		}
		return jid
	}

	private fun getNicknameExtension(message: Message?): String? {
		if (message != null) {
			// The first StandardExtensionElement named nickName wins; without one, or without a
			// message, the result is null.
			message.extensions?.forEach { ext ->
				if (ext.elementName == "nickName" && ext is StandardExtensionElement) {
					return ext.text
				}
			}
		}
		return null
	}

	private fun getRoomInfoExtension(message: Message?): RoomInfo? {
		message?.extensions?.forEach { ext ->
			if (ext.elementName == "roomInfo" && ext is StandardExtensionElement) {
				// Malformed JSON throws out of here; invitationReceived catches it in its general
				// catch.
				return Gson().fromJson(ext.text, RoomInfo::class.java)
			}
		}
		return null
	}

	private fun handleGameMessage(message: GameMessage) {
		// Messages arriving while disconnected are dropped, and no ack is sent for them.
		if (!connection.isConnected) return
		try {
			val type = message.type
			Logger.DebugLog.log(
				TAG,
				"Message Type: $type Message Content: ${message.content}"
			)
			// For type 52 the content is read as a PlayerOutMessage, and one naming this user's
			// own nickname is dropped before any listener sees it.
			if (type == 52) {
				val outMessage = Gson()
					.fromJson(message.content, PlayerOutMessage::class.java)
				if (this.nickname == outMessage.nickname) return
			}
			// Every other message reaches all game message listeners first; the when below only
			// adds type-specific handling.
			messageListeners.forEach { listener -> listener.onGameMessage(message) }
			when (type) {
				51 -> handlePlayerJoined(message)
				OnlineGamePresenter.PLAYER_RE_IN -> handlePlayerReentered(message)
				70 -> notifyJoinErrorInternal(
					R.string.full_room,
					JoinErrorCase.TWO
				)
				71 -> notifyJoinErrorInternal(
					R.string.room_not_found,
					JoinErrorCase.THREE
				)
				73 -> notifyJoinErrorInternal(
					R.string.wrong_password,
					JoinErrorCase.FIVE
				)
				78 -> notifyReconnectErrorInternal(R.string.dialog_reconnection_nonexistent_room)
				79 -> notifyReconnectErrorInternal(R.string.dialog_reconnection_timeout_message)
				68 -> handleServerSummary(message)
				80 -> handleFriendInvite(message)
			}
			// An ack follows any handled message that asks for one; if an exception is thrown
			// above, no ack is sent.
			if (message.ackRequested) {
				sendRequest(AckRequest())
			}
		} catch (e: Exception) {
			reportError(e)
		}
	}

	private fun handleStanzaInternal(packet: Stanza) {
		when (packet) {
			is Message -> {
				val gm =
					packet.getExtension<GameMessageExtension>("game", "urn:xmpp:game")
				// A game extension takes precedence; without one, only chat messages whose
				// sender's local part is admin are handled.
				if (gm != null) {
					handleGameMessage(gm.game)
				} else if (packet.type == Message.Type.chat && packet.from.localpartOrNull?.toString() == "admin") {
					Tracker.EventLogger.logEvent("chat_message_received_from_admin")
					if (connection.isConnected) {
						val chatMessage = ChatMessage(
							packet.from.toString(),
							packet.body
						)
						dispatchChatMessageInternal(chatMessage)
						// Admin messages always reach the chat listeners; the callbacks also get
						// them once startNotificationUpdates has been called.
						if (notificationUpdates) {
							callbacks.forEach { it.onNotification(chatMessage) }
						}
					}
				}
			}
			is Presence -> {
				// A presence from the user's own address to itself is the only presence handled,
				// and it only tells the status listeners.
				if (packet.to == packet.from && this.username == packet.to.localpartOrNull.toString()) {
					connectionStatusListeners.forEach { listener -> listener.onRoomPresenceChanged() }
					return
				}
			}
			is IQ -> {
				// Only an IQ error that is both internal_server_error and of type wait counts as a
				// join error; other IQ errors are left to sendRequest.
				if (packet.error != null
					&& packet.error.condition == XMPPError.Condition.internal_server_error
					&& packet.error.type == XMPPError.Type.WAIT
				) {
					notifyJoinErrorInternal(
						R.string.error_when_joining_room,
						JoinErrorCase.ONE
					)
				}
			}
		}
	}

	private fun dispatchChatMessageInternal(chatMessage: ChatMessage) {
		// The text is replaced in place, so the same sanitized object reaches every listener.
		chatMessage.message = TextSanitizer.sanitize(chatMessage.message)
		chatListeners.forEach { listener -> listener.onChatMessage(chatMessage) }
	}

	private fun notifyReconnectAttemptInternal(attempt: Int) {
		connectionStatusListeners.forEach { it.onReconnectAttempt(attempt) }
	}

	private fun notifyConnectedInternal() {
		connectionStatusListeners.forEach { it.onConnected() }
		callbacks.forEach { it.onConnected() }
	}

	private fun notifyDisconnectedInternal() {
		connectionStatusListeners.forEach { it.onDisconnected() }
		callbacks.forEach { it.onDisconnected() }
	}

	private fun notifyConnectionClosedInternal() {
		connectionStatusListeners.forEach { it.onConnectionClosed() }
		// Callback has no close method, so callbacks hear a close as a disconnect.
		callbacks.forEach { it.onDisconnected() }
	}

	private fun notifyRoomRefresh() {
		roomEventListeners.forEach { it.onRoomRefresh() }
	}

	private fun notifyJoinErrorInternal(errorMessage: Int, errorCase: JoinErrorCase) {
		// Always logged; in join-only mode the listeners get a room refresh instead of the error.
		Tracker.EventLogger.logEventDetail("join_room_error", "ErrorCase = $errorCase")
		if (joinOnly) {
			notifyRoomRefresh()
		} else {
			roomEventListeners.forEach { it.onJoinError(errorMessage) }
		}
	}

	private fun notifyReconnecting() {
		sessionListeners.forEach { it.onReconnecting() }
	}

	private fun notifyReconnectErrorInternal(message: Int) {
		sessionListeners.forEach { it.onReconnectError(message) }
	}

	private fun notifyReentered() {
		sessionListeners.forEach { it.onReentered() }
	}

	private fun handleFriendInvite(message: GameMessage) {
		val response = Gson()
			.fromJson(message.content, FriendInviteToRoomMessage::class.java)
		friendRequestListeners.forEach { it.onFriendInvite(response) }
	}

	private fun handleServerSummary(message: GameMessage) {
		val summary = Gson().fromJson(message.content, ServerSummary::class.java)
		roomEventListeners.forEach { it.onServerSummaryReceived(summary) }
		if (roomUpdates) {
			callbacks.forEach { it.onRoomsUpdated(summary) }
		}
	}

	private fun handlePlayerJoined(message: GameMessage) {
		val response = Gson().fromJson(message.content, PlayerInMessage::class.java)
		// Acts only on this user's own join while a room is joined; removing before adding keeps
		// the room listener attached once even if the join message repeats.
		if (this.nickname == response.nickname && isInRoom()) {
			chat!!.removeMessageListener(messageListener)
			chat!!.addMessageListener(messageListener)
			roomEventListeners.forEach { it.onPlayerEntered() }
			Logger.DebugLog.log(
				TAG,
				"User: ${response.nickname} entering on room: ${roomInfo?.description}"
			)
		}
	}

	private fun handlePlayerReentered(message: GameMessage) {
		val response = Gson().fromJson(message.content, PlayerReInMessage::class.java)
		// Only this user's own re-entry into a joined room is reported.
		if (this.nickname == response.playerName && isInRoom()) {
			notifyReentered()
			Logger.DebugLog.log(
				TAG,
				"User: ${response.playerName} re-entering on room: ${roomInfo?.description}"
			)
		}
	}

	private fun joinRoomInternal() {
		creatingRoom = true
		// Both nickname and roomInfo must be set, or the !! throws; authenticated checks roomInfo
		// before calling.
		sendRequest(JoinRoomRequest(nickname!!, roomInfo!!.name))
	}

	private fun restartConnectionInternal() {
		scheduleReconnect()
		connect()
	}

	private fun sendRequest(request: OnlineRequest) {
		// Preference updates leave join-only mode untouched; any other request ends it.
		if (request !is PreferencesRequest) {
			joinOnly = false
		}
		val to = resolveJid(serverJid)
		// A server JID that does not parse ends the request at once as a disconnect.
		if (to == null) {
			notifyDisconnectedInternal()
			return
		}
		request.to = to
		Thread {
			var result: IQ? = null
			val filter =
				AndFilter(StanzaIdFilter(request.stanzaId), StanzaTypeFilter(IQ::class.java))
			// The collector is created before sending so a fast reply cannot be missed, and it is
			// cancelled afterwards whether or not a reply came.
			val collector = connection.createStanzaCollector(filter)
			try {
				connection.sendStanza(request)
				// Waits on SmackConfiguration's default reply timeout, not the connection's
				// replyTimeout, and yields null on timeout.
				result = collector.nextResult<IQ>(SmackConfiguration.getDefaultReplyTimeout().toLong())
			} catch (e: Exception) {
				e.printStackTrace()
				roomEventListeners.forEach { it.onRequestFailed() }
				Tracker.EventLogger.logError(request.requestName, "Exception: " + e.javaClass.simpleName)
			}
			collector.cancel()
			if (result == null) {
				Tracker.EventLogger.logError(request.requestName, "Result null")
			} else if (result!!.type == IQ.Type.error) {
				val condition = result!!.error.condition
				// Only item_not_found maps to a user-facing error, and only for these three
				// request types; every outcome, success included, goes to the error log.
				if (condition == XMPPError.Condition.item_not_found) {
					when (request) {
						is JoinPasswordRoomRequest,
						is StartGameRequest ->
							notifyJoinErrorInternal(
								R.string.error_when_joining_room,
								JoinErrorCase.TEN
							)
						is CreateRoomRequest ->
							notifyJoinErrorInternal(R.string.duplicate_room_name, JoinErrorCase.ELEVEN)
					}
				}
				Tracker.EventLogger.logError(
					request.requestName,
					"Result type: " + result!!.type + " - Condition: " + condition
				)
			} else {
				Tracker.EventLogger.logError(request.requestName, "Result type: " + result!!.type)
			}
			// A join request that did not get a result reply resets creatingRoom; the game message
			// below is sent whatever the reply was.
			if (request is JoinRoomRequest) {
				if (result == null || result!!.type != IQ.Type.result) {
					creatingRoom = false
				}
				sendGameMessage(GameMessage(10000))
			}
		}.start()
	}

	/**
	 * Takes the user's account (id, e-mail, name) from his profile and connects.
	 */
	fun prepare() {
		// The profile id becomes the username and therefore also the password used at login.
		val profile = UserPlayerProfile.getInstance()
		setUsername(profile.id)
		setEmail(profile.email)
		setNickname(profile.name)
		connect()
	}

	/** The presence of the user's friends goes to the callbacks. */
	fun startUserUpdates() {
		// Each call adds another roster listener, so calling it twice delivers each presence
		// change twice.
		getRoster().addRosterListener(object : RosterListener {
			override fun entriesAdded(addresses: Collection<Jid>) {}
			override fun entriesUpdated(addresses: Collection<Jid>) {}
			override fun entriesDeleted(addresses: Collection<Jid>) {}
			override fun presenceChanged(presence: Presence) {
				val userId = presence.from.localpartOrNull?.toString() ?: return
				// Any presence that is not available counts as OFFLINE and dnd as BUSY; every
				// other mode, away included, maps to ONLINE; presences without a local part are
				// ignored.
				val status = when {
					presence.type != Presence.Type.available -> ConnectionStatus.OFFLINE
					presence.mode == Presence.Mode.dnd -> ConnectionStatus.BUSY
					else -> ConnectionStatus.ONLINE
				}
				callbacks.forEach { it.onUserUpdated(userId, status) }
			}
		})
	}

	/** The room lists the server sends go to the callbacks too. */
	fun startRoomUpdates() {
		roomUpdates = true
	}

	/** The admin's messages go to the callbacks too. */
	fun startNotificationUpdates() {
		notificationUpdates = true
	}

	fun addCallback(callback: Callback) {
		callbacks.add(callback)
	}

	fun removeCallback(callback: Callback) {
		callbacks.remove(callback)
	}

	fun isInRoom(): Boolean {
		// Takes the same lock as invitationReceived, so it waits while a join is in progress.
		synchronized(lock) {
			return chat != null && chat!!.isJoined()
		}
	}

	/**
	 * Synchronized so the connecting check and set cannot interleave between two callers.
	 */
	@Synchronized
	fun connect() {
		Log.d(TAG, "Connect method invoked")
		if (isConnectedOrConnecting()) return
		connecting = true
		Thread {
			var connected = false
			disconnecting = false
			val failure = sslFailure
			// With no TLS context the connection cannot succeed, so the thread ends with a
			// disconnect notice and no attempts.
			if (failure != null) {
				// Login stops at TLS: the failure is the connection's failure.
				Logger.DebugLog.log(TAG, "Connection failed: " + failure.message)
				connecting = false
				notifyDisconnectedInternal()
				return@Thread
			}
			var attempts = 0
			// A worked bound: with the server unreachable there are 10 attempts, each up to the
			// 10-second connect timeout plus a 3-second pause, so about 130 seconds pass before
			// the disconnect notice; an already open socket counts as success without an attempt.
			while (attempts < 10 && !connected && !disconnecting) {
				try {
					if (!connection.isConnected) {
						attempts++
						notifyReconnectAttemptInternal(attempts)
						connection.connect()
					}
					// Success here means only that the socket opened; login follows in
					// ConnectionStateListener.connected.
					connected = true
				} catch (e: Exception) {
					Logger.DebugLog.log(TAG, e.message)
					e.printStackTrace()
					try {
						Thread.sleep(3000L)
					} catch (ie: InterruptedException) {
						ie.printStackTrace()
					}
				}
			}
			connecting = false
			if (!connected && !disconnecting) {
				notifyDisconnectedInternal()
			}
		}.start()
	}

	override fun isConnected(): Boolean = connection.isConnected

	fun isConnectedOrConnecting(): Boolean = isConnected() || connecting

	fun getRoster(): Roster = Roster.getInstanceFor(connection)

	fun isAuthenticated(): Boolean = connection.isAuthenticated

	fun sendStanza(stanza: Stanza) {
		connection.sendStanza(stanza)
	}

	/** The address of a user of the game's server: his id at the server's domain. */
	fun userJid(userId: String): BareJid = JidCreate.bareFrom(Localpart.from(userId), JidCreate.domainBareFrom(xmppDomain))

	fun getUsername(): String? = username

	fun getNickname(): String? = nickname

	fun getRoomInfo(): RoomInfo? = roomInfo

	fun isReconnectPending() = reconnectPending

	fun setRoomInfo(roomInfo: RoomInfo?) {
		this.roomInfo = roomInfo
	}

	fun setEmail(email: String?) {
		this.email = email
	}

	fun setUsername(username: String?) {
		this.username = username
	}

	fun setNickname(nick: String?) {
		this.nickname = nick
	}

	fun enableJoinOnly() {
		joinOnly = true
	}

	fun setAutoReconnect(reconnect: Boolean) {
		// Disabling also clears any pending reconnect and aborts one already running.
		if (reconnect) {
			reconnectionManager.enableAutomaticReconnection()
		} else {
			reconnectPending = false
			reconnectionManager.disableAutomaticReconnection()
			reconnectionManager.abortPossiblyRunningReconnection()
		}
	}

	fun setReconnectionPolicy(policy: ReconnectionManager.ReconnectionPolicy) {
		// FIXED_DELAY means a 3-second fixed delay; every other policy is replaced by random
		// increasing delay.
		if (policy == ReconnectionManager.ReconnectionPolicy.FIXED_DELAY) {
			reconnectionManager.setFixedDelay(3)
		} else {
			reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY)
		}
	}

	fun createRoom(
		roomDescription: String,
		password: String,
		isPublic: Boolean,
		numberOfPlayers: NumberOfPlayers,
		numberOfMatches: NumberOfMatches,
		deckType: DeckType
	) {
		// The truco type comes from Preferences, not from a parameter, and nickname must be set or
		// the !! throws.
		sendRequest(
			CreateRoomRequest(
				nickname!!,
				Preferences.trucoType,
				deckType,
				numberOfPlayers,
				numberOfMatches,
				roomDescription,
				password,
				isPublic
			)
		)
	}

	fun createNamedRoom(roomName: String, password: String) {
		sendRequest(JoinPasswordRoomRequest(nickname!!, roomName, password))
	}

	fun startGame(numberOfPlayers: NumberOfPlayers, numberOfMatches: NumberOfMatches, deckType: DeckType) {
		sendRequest(
			StartGameRequest(
				nickname!!,
				Preferences.trucoType,
				deckType,
				numberOfPlayers,
				numberOfMatches
			)
		)
	}

	fun inviteFriend(friendId: String) {
		// PAULISTA sends "paulista" and every other type "mineiro"; roomInfo must be set, or the
		// !! throws.
		val trucoMode =
			if (Preferences.trucoType == TrucoType.PAULISTA) "paulista" else "mineiro"
		sendRequest(
			InviteFriendRequest(
				nickname!!,
				friendId,
				roomInfo!!.name,
				roomInfo!!.description,
				roomInfo!!.password,
				trucoMode
			)
		)
	}

	fun sendChatMessage(body: String): Boolean {
		var success = false
		// Returns false when no room is joined or the send fails.
		if (chat != null && chat!!.isJoined) {
			val message = chat!!.createMessage()
			val sanitized = TextSanitizer.restore(TextSanitizer.normalize(body))
			message.body = sanitized
			try {
				connection.sendStanza(message)
				success = true
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		return success
	}

	fun sendTrucoTypeMessage() {
		// Skipped when not connected; being a PreferencesRequest, it keeps join-only mode.
		if (isConnected()) {
			sendRequest(
				PreferencesRequest(
					Preferences.trucoType
				)
			)
		}
	}

	fun addChatListener(chatMessageListener: ChatMessageListener) {
		chatListeners.add(chatMessageListener)
	}

	fun addConnectionStatusListener(listener: ConnectionStatusListener) {
		connectionStatusListeners.add(listener)
	}

	fun addFriendRequestListener(friendRequestListener: FriendRequestListener) {
		friendRequestListeners.add(friendRequestListener)
	}

	fun addSessionListener(listener: SessionListener) {
		sessionListeners.add(listener)
	}

	fun setPresenceStatus(status: ConnectionStatus) {
		// Offline and none both send an unavailable presence; any other status sends nothing, and
		// a failed send is ignored.
		when (status) {
			ConnectionStatus.ONLINE ->
				sendPresence(Presence.Type.available, Presence.Mode.available)
			ConnectionStatus.BUSY ->
				sendPresence(Presence.Type.available, Presence.Mode.dnd)
			ConnectionStatus.OFFLINE, ConnectionStatus.NONE ->
				sendPresence(Presence.Type.unavailable, Presence.Mode.away)
			else -> {}
		}
	}

	fun addRoomEventListener(listener: GameServerListener) {
		roomEventListeners.add(listener)
	}

	fun removeSessionListener(listener: SessionListener) {
		sessionListeners.remove(listener)
	}

	fun removeMessageListener(messageListener: GameMessageListener) {
		messageListeners.remove(messageListener)
	}

	fun removeRoomEventListener(listener: GameServerListener) {
		roomEventListeners.remove(listener)
	}

	fun removeConnectionStatusListener(listener: ConnectionStatusListener) {
		connectionStatusListeners.remove(listener)
	}

	fun removeFriendRequestListener(friendRequestListener: FriendRequestListener) {
		friendRequestListeners.remove(friendRequestListener)
	}

	fun removeChatListener(chatMessageListener: ChatMessageListener) {
		chatListeners.remove(chatMessageListener)
	}

	fun clearChatListeners() {
		chatListeners.clear()
	}

	fun clearRoomEventListeners() {
		roomEventListeners.clear()
	}

	override fun clearMessageListeners() {
		messageListeners.clear()
	}

	fun leaveChatRoom() {
		// Leaving waits for the room's reply, so it runs on its own thread; roomInfo is cleared
		// only if leave does not throw.
		Thread {
			try {
				chat?.leave()
				setRoomInfo(null)
			} catch (e: Exception) {
				Logger.DebugLog.log(TAG, e.message)
				e.printStackTrace()
			}
		}.start()
	}

	override fun invitationReceived(
		conn: XMPPConnection,
		room: MultiUserChat,
		inviter: EntityJid?,
		reason: String?,
		password: String?,
		message: Message?,
		invite: MUCUser.Invite?
	) {
		synchronized(lock) {
			// In join-only mode an invitation is not accepted; listeners only refresh their room
			// list.
			if (joinOnly) {
				notifyRoomRefresh()
				return
			}
			try {
				val info = getRoomInfoExtension(message)
				// Rooms using the AS_CLARAS mao de ferro type are refused with a join error and
				// not joined.
				if (info?.maoDeFerroType == MaoDeFerroType.AS_CLARAS) {
					notifyJoinErrorInternal(
						R.string.dialog_incompatible_mao_de_ferro_message,
						JoinErrorCase.TWELVE
					)
				} else {
					val extensionNick = getNicknameExtension(message)
					if (extensionNick != null) {
						// A nickname sent with the invitation replaces the user's own before
						// joining, and it stays in place afterwards.
						nickname = extensionNick
					}
					val multiUserChat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(room.room)
					multiUserChat.join(
						multiUserChat.getEnterConfigurationBuilder(Resourcepart.from(nickname))
							.withPassword(password)
							.requestNoHistory()
							.build()
					)
					// chat and roomInfo change only after join returns, so a failed join leaves
					// the previous values.
					chat = multiUserChat
					roomInfo = info
					Tracker.EventLogger.logRoomEvent(creatingRoom, "Success")
				}
			} catch (e: XMPPException.XMPPErrorException) {
				e.printStackTrace()
				val code = e.xmppError.condition
				if (code != null) {
					Logger.DebugLog.log(TAG, "Error code: " + e.xmppError.condition)
					when {
						// Checked first: while creating a room, not_allowed is reported as a
						// missing room on the session listeners, not as a join error.
						creatingRoom && code == XMPPError.Condition.not_allowed ->
							notifyReconnectErrorInternal(R.string.dialog_reconnection_nonexistent_room)
						code == XMPPError.Condition.conflict ->
							notifyJoinErrorInternal(
								R.string.error_when_joining_room,
								JoinErrorCase.THIRTEEN
							)
						code == XMPPError.Condition.not_authorized ->
							notifyJoinErrorInternal(
								R.string.dialog_game_setup_invalid_password_size,
								JoinErrorCase.SIX
							)
						code == XMPPError.Condition.service_unavailable ->
							notifyJoinErrorInternal(
								R.string.full_room,
								JoinErrorCase.SEVEN
							)
						else -> notifyJoinErrorInternal(
							R.string.error_when_joining_room,
							JoinErrorCase.EIGHT
						)
					}
				}
				Tracker.EventLogger.logRoomEvent(
					creatingRoom,
					"Exception: ${e.javaClass.simpleName} - Condition: $code"
				)
			} catch (e: SmackException.NoResponseException) {
				e.printStackTrace()
				// Without a reply the join may be half done, so an unavailable presence leaves the
				// room before the error is reported.
				sendUnavailablePresence(room.room)
				notifyJoinErrorInternal(R.string.error_when_joining_room, JoinErrorCase.NINE)
				Tracker.EventLogger.logRoomEvent(
					creatingRoom,
					"Exception: ${e.javaClass.simpleName}"
				)
			} catch (e: Exception) {
				e.printStackTrace()
			Tracker.EventLogger.logRoomEvent(
				creatingRoom,
				"Exception: ${e.javaClass.simpleName}"
			)
			}

			// joinOnly was false on entry, so this runs only when enableJoinOnly was called during
			// the join; the room is then left again and the list refreshed.
			if (joinOnly) {
				if (chat != null && chat!!.isJoined()) {
					leaveChatRoom()
				} else {
				sendUnavailablePresence(room.room)
				}
				notifyRoomRefresh()
			}
			// Reset whatever the outcome, so the next room event log starts without the
			// room-creation flag.
			creatingRoom = false
		}
	}

	private object AcceptAllStanzaFilter : StanzaFilter {
		override fun accept(stanza: Stanza): Boolean = true
	}

	private class CproHostnameVerifier(private val domain: String) : HostnameVerifier {
		/**
		 * Passes only when the host name equals the configured domain exactly; a null host name
		 * fails.
		 */
		override fun verify(hostname: String?, session: SSLSession?): Boolean =
			hostname == domain
	}
}
