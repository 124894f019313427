/*
 * Two calls to the friend-link service, each made on a new background thread. resolve checks a
 * link and turns the HTTP status into a message id, which it delivers on the main thread. accept
 * posts the use of a link and only logs the outcome. Both build their request through open, which
 * joins the configured base address with a path and query.
 */
package br.com.zenlato.smartTruco.util.webServices

import android.os.Handler
import android.os.Looper
import android.util.Log
import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.R
import java.net.HttpURLConnection
import java.net.URL

/**
 * The friend-link service: it tells whether a friendship link (link id, owner id) still stands,
 * and marks it used once the request was sent. Its address is a setting (friends_service_url).
 * Requests run off the main thread; answers come back on it.
 */
object FriendLinkWebService {

    private val TAG = FriendLinkWebService::class.java.simpleName

    /** onDone(null) when the link stands, else the string resource telling why not. */
    @JvmStatic
    fun resolve(linkId: Long, ownerId: Long, onDone: (Int?) -> Unit) {
        // Bound to the main looper, so the callback runs on the main thread whatever thread called
        // resolve.
        val main = Handler(Looper.getMainLooper())
        Thread {
            val error: Int? = try {
                val connection = open("link?link_id=$linkId&owner_id=$ownerId")
                // Reading the response code sends the request and waits for the answer, within the
                // ten-second timeouts.
                val code = connection.responseCode
                connection.disconnect()
                // Example: status 200 gives null, 404 gives the not-found message, and 500 gives
                // the general link error.
                when (code) {
                    HttpURLConnection.HTTP_OK -> null
                    HttpURLConnection.HTTP_NOT_FOUND -> R.string.friendship_request_deeplink_not_found_error
                    else -> R.string.friendship_request_handle_link_error
                }
            } catch (e: Exception) {
                // Any failure, such as a timeout, is reported as the general error instead of
                // being thrown.
                Log.d(TAG, "Link not resolved: " + e.message)
                R.string.friendship_request_handle_link_error
            }
            main.post { onDone(error) }
        }.start()
    }

    /** Marks the link used. */
    @JvmStatic
    fun accept(linkId: Long, ownerId: Long) {
        Thread {
            try {
                val connection = open("link/accept?link_id=$linkId&owner_id=$ownerId")
                connection.requestMethod = "POST"
                // Reading the response code is what sends the POST; no caller learns the outcome,
                // which only goes to the log.
                Log.d(TAG, "Link accepted: " + connection.responseCode)
                connection.disconnect()
            } catch (e: Exception) {
                Log.d(TAG, "Link not accepted: " + e.message)
            }
        }.start()
    }

    private fun open(path: String): HttpURLConnection {
        val base = MainApplication.instance.getString(R.string.friends_service_url)
        return (URL(base + path).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000
            readTimeout = 10000
        }
    }
}
