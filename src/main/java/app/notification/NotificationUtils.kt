/*
 * Builds quiet notifications on one channel per package, creating the manager, the channel and a
 * shared instance only when first needed. createNotification keeps the first instance it creates,
 * so any later context argument is ignored. On O and later it makes sure the channel exists before
 * building a platform Notification, and below O it builds through NotificationCompat. Both
 * builders wrap the intent in a broadcast PendingIntent with request code 0.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

class NotificationUtils(context: Context): ContextWrapper(context) {

    private var manager: NotificationManager? = null

    /**
     * The channel id is the package name plus a fixed suffix, so com.example.app gives
     * com.example.app51.
     */
    private val channelId = context.packageName + "51"
    private val channelName = context.packageName
    private var channel: NotificationChannel? = null

    val notificationManager: NotificationManager
        get() {
            // The manager is looked up on first access and cached for later calls.
            if (manager == null) {
                manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return manager!!
        }

    fun buildCompatBuilder(title: String, content: String, icon: Int, intent: Intent): NotificationCompat.Builder {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for matching intents
        // and replaces its extras; FLAG_IMMUTABLE stops whoever sends it from changing it.
        val pendingIntent = PendingIntent.getBroadcast(baseContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Vibration, sound and lights are cleared here because before O a notification takes these
        // from the notification itself, not from a channel.
        return NotificationCompat.Builder(baseContext, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(icon)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0))
            .setSound(null)
            .setLights(0, 0, 0)
            .setContentIntent(pendingIntent)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun buildNotificationBuilder(title: String, content: String, icon: Int, intent: Intent): Notification.Builder {
        val pendingIntent = PendingIntent.getBroadcast(baseContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        return Notification.Builder(baseContext, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(icon)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun createChannel() {
        // The channel is created only once per instance; IMPORTANCE_MIN with lights, vibration and
        // sound turned off keeps it silent.
        if (channel == null) {
            channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN)
            channel?.apply {
                enableLights(false)
                enableVibration(false)
                vibrationPattern = longArrayOf(0)
                setSound(null, null)
            }
            notificationManager.createNotificationChannel(channel!!)
        }
    }

    companion object {
        private var instance: NotificationUtils? = null

        val pid = android.os.Process.myPid()

        fun createNotification(context: Context, title: String, content: String, icon: Int, intent: Intent): Notification {
            // The first context passed is kept in this static field and used for every later call.
            if (instance == null) {
                instance = NotificationUtils(context)
            }

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                instance?.apply {
                    createChannel()
                }?.buildNotificationBuilder(title, content, icon, intent)?.build()!!
            } else {
                instance?.buildCompatBuilder(title, content, icon, intent)?.build()!!
            }
        }
    }
}
