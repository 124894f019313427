package br.com.zenlato.smartTruco.widget.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.persistence.database.Notification

/**
 * The rows of the notifications screen: title, date and message. Unread rows have a bold title;
 * the selected row shows its whole message, the others two lines of it.
 */
class NotificationListAdapter(private val context: Context, notifications: List<Notification>) : BaseAdapter() {

    var notifications: List<Notification> = notifications
        private set

    private var selectedId: Long = -1

    fun setNotifications(notifications: List<Notification>) {
        this.notifications = notifications
    }

    fun setSelectedId(id: Long) {
        selectedId = id
    }

    fun isSelected(notification: Notification): Boolean = notification.id == selectedId

    override fun getCount(): Int = notifications.size

    override fun getItem(position: Int): Notification = notifications[position]

    override fun getItemId(position: Int): Long = notifications[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.list_item_notification, parent, false)
        val notification = getItem(position)

        val title = view.findViewById<TextView>(R.id.notificationTitle)!!
        title.text = notification.title
        title.setTypeface(null, if (notification.isRead) Typeface.NORMAL else Typeface.BOLD)

        view.findViewById<TextView>(R.id.notificationDate)!!.text =
            DateFormat.getDateFormat(context).format(notification.timestamp)

        val message = view.findViewById<TextView>(R.id.notificationMessage)!!
        message.text = notification.message
        if (isSelected(notification)) {
            message.maxLines = Int.MAX_VALUE
            message.ellipsize = null
        } else {
            message.maxLines = 2
            message.ellipsize = TextUtils.TruncateAt.END
        }
        return view
    }
}
