package br.com.zenlato.smartTruco.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.helpers.getOptionalString
import br.com.zenlato.smartTruco.persistence.database.Notification
import br.com.zenlato.smartTruco.persistence.preferences.Preferences
import br.com.zenlato.smartTruco.util.NotificationUtils
import br.com.zenlato.smartTruco.util.ServerEnvironment
import external.sdk.auth.session.SessionManager

/**
 * Handles push messages.
 */
class PushReceiver : BroadcastReceiver() {

    fun buildNotification(context: Context, intent: Intent): Notification? {
        val data = intent.extras
        data ?: return null

        // A missing title falls back to the app name, unlike the body, which is required.
        val title = getOptionalString(data, "gcm.notification.title")
                ?: context.getString(R.string.truco_app_name)

        // required
        val msg: String = getOptionalString(data, "gcm.notification.body") ?: return null

        // required and must not be null
        val typeStr = getOptionalString(data, "type") ?: return null

        // optional - if null, defaults to false
        val prod = getOptionalString(data, "prod")?.toBoolean() ?: false

        // optional
        var url = getOptionalString(data, "url")
        // if not null and doesn't start with "http", add prefix
        url?.takeIf { !it.startsWith("http") }?.run { url = "http://${url}" }

        // optional
        var imgUrl = getOptionalString(data, "img")
        // if not null and doesn't start with "http", add prefix
        imgUrl?.takeIf { !it.startsWith("http") }?.run { imgUrl = "http://${imgUrl}" }

        // The type match ignores case, so "news" maps to NEWS; an unknown name yields null instead
        // of throwing.
        val type = try {
            Notification.NotificationType.valueOf(typeStr.uppercase())
        } catch (e: IllegalArgumentException) {
            // unknown type
            null
        }

        // do not show if type is invalid, or if it is not a production notification outside development
        if (type == null || (!ServerEnvironment.isDevelopment() && !prod)) {
            // Outside development, only messages with prod "true" get through; toBoolean maps any
            // other value to false.
            return null
        }

        return Notification(title, msg, url, imgUrl,
                type, Notification.Origin.EXTERNAL)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Aborting first stops lower-priority receivers of an ordered broadcast even when nothing
        // is shown below.
        abortBroadcast()

        // show only when notifications are enabled and the user is signed in
        if (!Preferences.isNotificationOn || !SessionManager.isSignedIn()) {
            return
        }
        buildNotification(context, intent)?.run { NotificationUtils.showNotification(context, this) }
    }
}
