/*
 * A process-wide object holding the single OnlineConnection, built with the application instance,
 * plus flags that other code reads and sets. Only setConnectionStatus does more than store a
 * value. load only reads connection, so the connection is built early rather than on its first
 * real use.
 */
package br.com.zenlato.smartTruco.core.online

import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.roomaction.ConnectionMode
import br.com.zenlato.smartTruco.roomaction.ConnectionStatus

/**
 * Holds the app's one online connection and its settings: the mode the user plays in, the status
 * his friends see (sent as presence), and whether he is in a match, on a paused screen, or on a
 * screen that wants no online notices.
 */
object OnlineConfig {

    @JvmField
    val instance: OnlineConfig = this

    /**
     * by lazy builds it once, on first access. Its default mode is synchronized, so threads racing
     * on first access get the same instance.
     */
    val connection: OnlineConnection by lazy { OnlineConnection(MainApplication.instance) }

    private var mode: ConnectionMode? = null
    /**
     * NONE means no choice was made; ConnectionEventHandler sends it as ONLINE.
     */
    private var connectionStatus: ConnectionStatus = ConnectionStatus.NONE
    private var inMatch = false
    private var paused = false
    private var enabled = true

    fun load() {
        // Reading the property is what forces the lazy construction.
        connection
    }

    fun getMode(): ConnectionMode? = mode

    fun setMode(mode: ConnectionMode) {
        this.mode = mode
    }

    fun getConnectionStatus(): ConnectionStatus = connectionStatus

    /** The status is sent as presence at once when connected, else when the connection is made. */
    fun setConnectionStatus(status: ConnectionStatus) {
        connectionStatus = status
        if (connection.isConnected()) {
            connection.setPresenceStatus(status)
        }
    }

    fun isInMatch(): Boolean = inMatch

    fun setInMatch(inMatch: Boolean) {
        this.inMatch = inMatch
    }

    fun isPaused(): Boolean = paused

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
