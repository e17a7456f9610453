/*
 * Runs as a foreground service while a user is logged in, posting a minimal ongoing notification
 * that opens MessagesActivity when tapped. onStartCommand posts this notification on every start
 * and then inspects the intent. A system restart with no intent, or the "ws_stop_foreground"
 * action, stops the service, and onDestroy then removes the notification.
 */
package com.prisavik.ipalsmessenger.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.messages.MessagesActivity

// Foreground service that does no work of its own; it only shows a persistent "logged in" notification
class DummyService : Service() {
    /**
     * Returns a plain Binder that exposes no interface, so a bound client gets nothing to call.
     */
    override fun onBind(intent: Intent): IBinder {
        return Binder()
    }

    private fun showServiceRunningNotification() {
        val intent = Intent(this, MessagesActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pIntent = PendingIntent.getActivity(this, 0, intent, 0)

        // The value 1 is used twice: as the foreground notification id, and as the string "1" for
        // the channel id that the builder and the Android O channel share.
        val notifMessengerId = 1

        val builder = NotificationCompat.Builder(this, notifMessengerId.toString())
            .setContentText("Logged in as ${Prefs.username()}")
            .setSmallIcon(R.drawable.ic_forum)
            .setShowWhen(false)
            .setNumber(0)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentIntent(pIntent)
            .setOngoing(true)


        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android 8.0; on older versions the builder's
        // channel id is ignored and PRIORITY_MIN applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                notifMessengerId.toString(),
                "MessengerForInterpals",
                NotificationManager.IMPORTANCE_MIN
            )
            channel.setShowBadge(false)
            channel.importance = NotificationManager.IMPORTANCE_MIN
            // VISIBILITY_SECRET keeps the notification off the lock screen entirely.
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            notificationManager.createNotificationChannel(channel)
        }
        // A foreground notification id must be non-zero.
        startForeground(notifMessengerId, builder.build())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This runs before the action checks, so the notification is posted even on the paths that
        // stop the service right after.
        showServiceRunningNotification()
        if (intent == null) { // Restarted by the system without an intent
            stopSelf()
        } else if (intent.action == "ws_start_foreground") {
            showServiceRunningNotification()
        } else if (intent.action == "ws_stop_foreground") {
            stopSelf()
        }
        // Service's default return value lets the system recreate the service with a null intent,
        // which the first branch turns into an immediate stop.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Passing true removes the ongoing notification as well as leaving the foreground state.
        stopForeground(true)
        super.onDestroy()
    }
}
