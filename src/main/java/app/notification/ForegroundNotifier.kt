/*
 * On Android O and later, puts the given service in the foreground with the notification from
 * NotificationConfig when one is set, or else with one built by NotificationUtils from the
 * configured title, content and icon, whose tap broadcasts a CLICK_NOTIFICATION intent to
 * NotificationClickReceiver.
 */
package app.notification

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import com.android.sdk.bkhl.notifications.NotificationClickReceiver
import config.NotificationConfig
import util.Logger

class ForegroundNotifier {
    companion object {
        fun startForegroundNotification(service: Service) {
            // Below O this method does nothing, so the service is not put in the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.log(service.javaClass.simpleName + "startForegroundService")
                val intent = Intent(service.applicationContext, NotificationClickReceiver::class.java)
                intent.action = "CLICK_NOTIFICATION"

                val builder = NotificationConfig.instance
                val notification: Notification = if (builder.notification() != null) builder.notification()!! else NotificationUtils.createNotification(
                    service,
                    builder.notificationInfo().title(),
                    builder.notificationInfo().content(),
                    builder.notificationInfo().icon(),
                    intent
                )

                Logger.print(service.javaClass.simpleName + NotificationUtils.pid)

                // A configured id of 0 falls back to the process id, since startForeground does
                // not accept 0 as an id.
                service.startForeground(if (builder.notificationId() != 0) builder.notificationId() else NotificationUtils.pid,
                    notification)
            }
        }
    }
}
