/*
 * Dialog and toast helpers that screens call with link data and server messages. subscribe turns
 * the activity's intent data URI into a JSONObject of its query parameters and hands it straight
 * to the callback. The message and link dialogs are registered through the top-level
 * ActivityDialogs before they are shown.
 */
package br.com.zenlato.smartTruco.util

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import android.widget.Toast
import io.branch.referral.BranchError
import org.json.JSONObject

/**
 * What the screens show of the links and messages that reach the app (friendship links, the
 * server's messages).
 */
object BranchSession {

    object ActivityDialogs {

        /**
         * Delivers, once, the deep-link parameters of the activity's intent: the query parameters
         * of its link, with "+clicked_branch_link" telling whether it came through a link.
         */
        @JvmStatic
        fun subscribe(activity: Activity, callback: (JSONObject?, BranchError?) -> Unit) {
            // The callback runs synchronously with a null error. With no intent data, params hold
            // only the flag, set to false.
            val params = JSONObject()
            val data = activity.intent?.data
            params.put("+clicked_branch_link", data != null)
            // For a repeated query name, getQueryParameter gives its first value, so later values
            // are dropped; for example, ?a=1&a=2 gives a = 1.
            data?.queryParameterNames?.forEach { name -> params.put(name, data.getQueryParameter(name)) }
            callback(params, null)
        }

        /** A message from the server, shown in a dialog. */
        @JvmStatic
        fun handleMessage(activity: Activity, message: String) {
            showMessage(activity, message)
        }

        /** A short message from the server, shown as a toast. */
        @JvmStatic
        fun handleAlternativeMessage(activity: Activity, message: String) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }

        /** Shows the message in a dialog; a null message shows nothing. */
        @JvmStatic
        fun showMessage(activity: Activity, message: String?) {
            // A finishing activity's window is going away, so no dialog is built for it.
            if (message == null || activity.isFinishing) return
            val dialog = AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
            br.com.zenlato.smartTruco.util.ActivityDialogs.setActiveDialog(activity, dialog)
            dialog.show()
        }

        /** Asks for a link (a friend's invitation); onUrl gets it, onCancel runs when none is given. */
        @JvmStatic
        fun showUrlDialog(activity: Activity, onUrl: (String) -> Unit, onCancel: () -> Unit) {
            val input = EditText(activity)
            val dialog = AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val url = input.text.toString().trim()
                    // Whitespace-only input is trimmed to empty and treated as a cancel, so onUrl
                    // only ever gets a non-empty link.
                    if (url.isEmpty()) onCancel() else onUrl(url)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
                .setOnCancelListener { onCancel() }
                .create()
            br.com.zenlato.smartTruco.util.ActivityDialogs.setActiveDialog(activity, dialog)
            dialog.show()
        }
    }
}
