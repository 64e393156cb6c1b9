/*
 * Holds one process-wide setting: a caller fills it through setup, and a foreground service later
 * reads notification, notificationInfo and notificationId. Until setup runs it answers no preset
 * notification, an empty title and text with the system info icon, and id 0.
 */
package config

import android.app.Notification

/** What a foreground service shows: a preset notification, or one built from [notificationInfo]. */
class NotificationConfig private constructor() {

    class Info(private val title: String, private val content: String, private val icon: Int) {
        fun title(): String = title
        fun content(): String = content
        fun icon(): Int = icon
    }

    private var notification: Notification? = null
    private var info = Info("", "", android.R.drawable.ic_dialog_info)
    private var id = 0

    fun notification(): Notification? = notification
    fun notificationInfo(): Info = info
    fun notificationId(): Int = id

    /** [id] 0 lets the caller use its process id. */
    fun setup(info: Info, id: Int = 0, notification: Notification? = null) {
        this.info = info
        this.id = id
        // Calling setup without a notification clears any preset given earlier.
        this.notification = notification
    }

    companion object {
        @JvmStatic
        val instance = NotificationConfig()
    }
}
