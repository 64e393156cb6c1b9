/*
 * Acts only on broadcasts with the action "CLICK_NOTIFICATION" and ignores any other.
 */
package com.android.sdk.bkhl.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** A tap on the foreground-service notification brings the app's launcher screen up. */
class NotificationClickReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "CLICK_NOTIFICATION") {
            // A package without a launcher activity yields null, and then nothing starts.
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                // An activity started from a receiver's context has no task to join, so NEW_TASK
                // is required.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }
        }
    }
}
