/*
 * Runs a single-thread scheduler that pings the XMPP server through Smack's PingManager at a fixed
 * delay. On the first unanswered or failing ping it stops itself and reports the connection down.
 * start and stop are synchronized, and start always stops any earlier scheduler first, so at most
 * one ping thread runs per manager.
 */
package br.com.zenlato.smartTruco.core.online

import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smackx.ping.PingManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Pings the server every pingInterval milliseconds while started; when the server does not
 * answer, the listener is told that the connection is down.
 */
class KeepAliveManager(
    private val connection: XMPPConnection,
    private val listener: KeepAliveListener
) {

    interface KeepAliveListener {
        fun onConnectionDown()
    }

    /**
     * Only start reads it, so a change takes effect at the next start.
     */
    var pingInterval: Long = 30000L

    private var executor: ScheduledExecutorService? = null

    @Synchronized
    fun start() {
        stop()
        executor = Executors.newSingleThreadScheduledExecutor().apply {
            scheduleWithFixedDelay({ ping() }, pingInterval, pingInterval, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    fun stop() {
        executor?.shutdownNow()
        executor = null
    }

    private fun ping() {
        // A ping is skipped while disconnected, so a closed connection is never reported down by
        // this check.
        if (!connection.isConnected) return
        val answered = try {
            PingManager.getInstanceFor(connection).pingMyServer(false)
        } catch (e: Exception) {
            // Any exception during the ping counts as no answer.
            false
        }
        if (!answered) {
            // Stopping first ends the pinging before the listener is told, so one failure reports
            // once.
            stop()
            listener.onConnectionDown()
        }
    }
}
