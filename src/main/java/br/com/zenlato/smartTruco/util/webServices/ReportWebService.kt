/*
 * Two calls to the complaint service, each made on a new background thread. sendReport posts a
 * JSON complaint about another player and only logs the result. fetchUserState reads the user's
 * state as JSON and passes it, or the failure, to a callback on the main thread. Both open their
 * connection through open, which joins the configured base address with a path and sets ten-second
 * timeouts, and Gson converts to and from JSON.
 */
package br.com.zenlato.smartTruco.util.webServices

import android.os.Handler
import android.os.Looper
import android.util.Log
import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.engine.session.AppSession
import br.com.zenlato.smartTruco.model.PlayerProfile
import br.com.zenlato.smartTruco.model.UserPlayerProfile
import br.com.zenlato.smart_truco.block_user.entity.ComplaintType
import br.com.zenlato.smart_truco.block_user.entity.User
import br.com.zenlato.smart_truco.block_user.entity.UserState
import com.google.gson.Gson
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The block-user service: players' reports go to it, and it tells whether the user is blocked
 * (UserState). Its address is a setting (report_service_url). Requests run off the main thread;
 * answers come back on it.
 */
object ReportWebService {

    private val TAG = ReportWebService::class.java.simpleName

    /**
     * Called once for each fetch: on failure state is null and error holds the exception;
     * otherwise error is null.
     */
    fun interface UserStateCallback {
        fun onResult(state: UserState?, error: Exception?)
    }

    /** Reports a player: who reports, who is reported, where in the match, why. */
    @JvmStatic
    fun sendReport(
        user: UserPlayerProfile,
        reported: PlayerProfile,
        matchId: String?,
        roundNumber: Int,
        matchNumber: Int,
        comment: String,
        reportList: List<String>
    ) {
        // Built on the calling thread, so the room setup is read from AppSession when the report
        // is made; the linked map keeps the keys in this order in the JSON.
        val complaint = linkedMapOf(
            "denouncer" to User(user.email, user.id, user.name),
            "denounced" to User(reported.email, reported.id, reported.name),
            "roomId" to matchId,
            // The service refuses a complaint without the room's setup (ErrorType.AddComplaint).
            "numberOfPlayers" to AppSession.getConfig()?.numberOfPlayers?.intValue(),
            "numberOfMatches" to AppSession.getConfig()?.numberOfMatches?.intValue(),
            "roundNumber" to roundNumber,
            "matchNumber" to matchNumber,
            "details" to comment,
            "complaintTypes" to reportList.map { ComplaintType(it) }
        )
        Thread {
            try {
                val connection = open("complaint")
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                // Written as UTF-8 to match the declared charset; use closes the stream before the
                // response code is read, and reading that code completes the request.
                connection.outputStream.use { it.write(Gson().toJson(complaint).toByteArray(Charsets.UTF_8)) }
                Log.d(TAG, "Report sent: " + connection.responseCode)
                connection.disconnect()
            } catch (e: Exception) {
                Log.d(TAG, "Report not sent: " + e.message)
            }
        }.start()
    }

    /** Asks the service for the user's state (block time and why). */
    @JvmStatic
    fun fetchUserState(callback: UserStateCallback) {
        // A missing email becomes an empty string, which is still sent as the email parameter.
        val email = UserPlayerProfile.getInstance().email ?: ""
        val main = Handler(Looper.getMainLooper())
        Thread {
            var state: UserState? = null
            var error: Exception? = null
            try {
                // URL-encoded so that characters such as + and @ survive in the query.
                val connection = open("userstate?email=" + URLEncoder.encode(email, "UTF-8"))
                // For an error status the input stream throws, so the callback gets the exception
                // instead of a state.
                InputStreamReader(connection.inputStream, Charsets.UTF_8).use {
                    state = Gson().fromJson(it, UserState::class.java)
                }
                connection.disconnect()
            } catch (e: Exception) {
                error = e
            }
            // Posted on the main looper, so the callback runs on the main thread whether the fetch
            // worked or failed.
            main.post { callback.onResult(state, error) }
        }.start()
    }

    private fun open(path: String): HttpURLConnection {
        val base = MainApplication.instance.getString(R.string.report_service_url)
        return (URL(base + path).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10000
            readTimeout = 10000
        }
    }
}
