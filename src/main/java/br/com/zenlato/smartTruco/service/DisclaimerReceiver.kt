/*
 * Reacts only to the terms-update notification click action. It builds an in-app NEWS notification
 * from two string resources and launches a save through the notification DAO on the IO dispatcher.
 * Depending on MainApplication.isGameScreenShown(), it then either opens HomeActivity with the
 * disclaimer action or shows a long toast. The save runs asynchronously, so the activity or toast
 * may appear before the row is written.
 */
package br.com.zenlato.smartTruco.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.persistence.database.AppDatabase
import br.com.zenlato.smartTruco.persistence.database.Notification
import br.com.zenlato.smartTruco.ui.activities.HomeActivity
import br.com.zenlato.smartTruco.widget.toast.Toaster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles clicks on the terms update notification.
 */
class DisclaimerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action returns before anything is saved or shown.
        if (intent.action != "br.ufc.great.termsandconditionslib.action.TERMS_UPDATE_NOTIFICATION_CLICK") {
            return
        }
        val title = context.getString(R.string.disclaimer_title)
        val msg = context.getString(R.string.notification_updated_terms)
        // The two nulls fill the url and image positions, the same positions where PushReceiver
        // passes url and imgUrl, so this notification carries neither.
        val notification = Notification(title, msg, null, null,
                Notification.NotificationType.NEWS, Notification.Origin.IN_APP)


        MainScope().launch {
            // store notification in the database
            withContext(Dispatchers.IO) {
                AppDatabase.getInstance().notificationDao.save(notification)
            }
        }

        if (MainApplication.isGameScreenShown()) {
            val newIntent = Intent(context, HomeActivity::class.java).apply {
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver's
                // Context rather than an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                action = "br.com.zenlato.smartTruco.OPEN_DISCLAIMER"
            }
            context.startActivity(newIntent)
        } else {
            val toastMsg = context.getString(R.string.notification_access_toast)
            Toaster.makeText(context, toastMsg, Toast.LENGTH_LONG).show()
        }
    }

}
