/*
 * Maps each activity to its current dialog. Keys are weak, so an entry does not keep a dead
 * activity alive. init must run once with the application so that a destroyed activity's dialog is
 * dismissed and dropped.
 */
package br.com.zenlato.smartTruco.util

import android.app.Activity
import android.app.Application
import android.app.Dialog
import java.util.WeakHashMap

/**
 * Keeps the dialog each activity is showing, so that it is dismissed with its activity.
 */
object ActivityDialogs {

    private val dialogs = WeakHashMap<Activity, Dialog>()

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) {
                // The removed dialog, if any, is dismissed. An activity without one does nothing.
                dialogs.remove(activity)?.dismiss()
            }
        })
    }

    fun setActiveDialog(activity: Activity, dialog: Dialog?) {
        // Null clears the entry. A new dialog replaces the old one without dismissing it.
        if (dialog == null) dialogs.remove(activity) else dialogs[activity] = dialog
    }

    fun getActiveDialog(activity: Activity): Dialog? = dialogs[activity]
}
