/*
 * Lists the saved notifications, keeps at most one of them selected by id, and marks each tapped
 * one as read. onCreate registers a broadcast receiver and takes a preselected id from the intent
 * extra or the saved state. It then starts a background load whose result is applied on the UI
 * thread. The receiver reloads the list whenever notification_received_action is broadcast, until
 * onDestroy unregisters it.
 */
package br.com.zenlato.smartTruco.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import androidx.core.view.ViewCompat
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.persistence.database.AppDatabase
import br.com.zenlato.smartTruco.persistence.database.Notification
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper
import br.com.zenlato.smartTruco.util.Tracker
import br.com.zenlato.smartTruco.widget.adapter.NotificationListAdapter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Show notifications.
 */
class NotificationActivity : BaseActivity() {

    private lateinit var listAdapter: NotificationListAdapter

    private var updateReceiver: BroadcastReceiver? = null

    /**
     * Id of the selected notification, where -1 means none; onSaveInstanceState keeps it across
     * recreation.
     */
    private var selectedId: Long = -1

    /**
     * Looks the view up on each access and throws if the layout set in onCreate has no listView.
     */
    private val listView: ListView
        get() = findViewById(R.id.listView)!!

    private val notificationExtra: Notification?
        get() {
            // Returns null when the intent has no extras or no notification entry.
            val data = intent.extras ?: return null

            return data.get("notification") as Notification?
        }

    private fun loadNotificationsFromDatabase() {
        GlobalScope.launch {
            val notifications = AppDatabase.getInstance()
                    .notificationDao
                    .getAll()

            listView.post {
                // update the list adapter
                listAdapter.setNotifications(notifications)

                // Reapplies the selection after the list is replaced, so an id taken from the
                // extra or the saved state is highlighted once the data arrives.
                if (selectedId != -1L) {
                    listAdapter.setSelectedId(selectedId)
                }

                // The query runs on a background coroutine; the adapter update and
                // notifyDataSetChanged are posted to the UI thread because list views must be changed there.
                listAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Marks the notification as read in the database.
     */
    private fun markNotificationAsRead(notification: Notification) {
        GlobalScope.launch {
            // The flag is set on the same object taken from the adapter's list, so the in-memory
            // row carries it as well as the database row.
            with (notification) {
                isRead = true
            }
            AppDatabase.getInstance()
                .notificationDao
                .update(notification)
        }
    }

    private fun handleNotificationSelected(notification: Notification) {
        markNotificationAsRead(notification)

        val type = notification.origin.toString()

        // update list of selected items
        selectedId = if (!listAdapter.isSelected(notification)) {
            notification.id
        } else {
            -1
        }
        listAdapter.setSelectedId(selectedId)
        listAdapter.notifyDataSetChanged()

        // The type field carries notification.origin, so an EXTERNAL notification with message Hi
        // gives type: EXTERNAL; message:"Hi". Locale.US keeps the formatting the same on every
        // device.
        val label = String.format(Locale.US, "type: %s; message:\"%s\"", type, notification.message)
        Tracker.AnalyticsTracker.getInstance().sendEvent("notification", "clicked in history", label)
    }

    private fun registerUpdateReceiver() {
        updateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                loadNotificationsFromDatabase()
                // The screen is open and reloading, so the new-notification indicator is cleared
                // here, just as onCreate does.
                SharedPrefsWrapper.getInstance().putBoolean("new_notification", false)
            }
        }
        // From API 33 on, a receiver registered at run time must say whether other apps may reach
        // it; this one hears only the app's own broadcast.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(updateReceiver, IntentFilter("notification_received_action"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(updateReceiver, IntentFilter("notification_received_action"))
        }
    }

    private fun unregisterUpdateReceiver() {
        unregisterReceiver(updateReceiver)
    }

    override fun bindListeners() {
        super.bindListeners()

        // position indexes the adapter's current list, so it must match what the adapter shows.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val notification = listAdapter.notifications[position]
            handleNotificationSelected(notification)
        }
    }

    override fun createListAdapter() {
        super.createListAdapter()

        val empty = ArrayList<Notification>()
        listAdapter = NotificationListAdapter(this, empty)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        Tracker.AnalyticsTracker.getInstance().trackScreen("Notifications")
        setupToolbar(0, R.string.notification_screen_title)

        registerUpdateReceiver()

        // remove notification indicator
        SharedPrefsWrapper.getInstance().putBoolean("new_notification", false)

        // get the extra out of the intent
        val notification = notificationExtra
        // When the activity is recreated, the saved-state id read next overrides this one.
        if (notification != null) {
            selectedId = notification.id
        }

        // get the id in case of orientation change
        savedInstanceState?.run { selectedId = this.getLong("notification_id") }

        // listAdapter is lateinit, so createListAdapter must have run before this line or the
        // access throws.
        listView.adapter = listAdapter

        loadNotificationsFromDatabase()

        ViewCompat.setImportantForAccessibility(listView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    override fun onDestroy() {
        unregisterUpdateReceiver()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written even when it is -1, so a recreated screen restores no selection rather than the
        // extra's id.
        outState.putLong("notification_id", selectedId)
    }
}
