/*
 * A start command with action "ws_start_foreground" always posts the foreground notification, and
 * only on the first start since the flag was cleared does it create the channels, register on
 * EventBus, open the socket and start the profile-view poll. "ws_stop_foreground" undoes this
 * through stop(). The socket URL comes from RequestHelper.getConstants and the session cookies
 * from the stored user. A failed constants request or a ReconnectWebsocketEvent schedules
 * connectTask after reconnectDelay, and a new-message WebsocketEvent becomes a notification with
 * an inline reply. Profile views are polled every profileViewsInterval and compared with the
 * cached list. The companion flag serviceIsRunning gates every delayed task and late callback, so
 * nothing reconnects or polls after stop.
 */
package com.prisavik.ipalsmessenger.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.callback.event.NotificationTypes
import com.prisavik.ipalsmessenger.callback.event.ReconnectWebsocketEvent
import com.prisavik.ipalsmessenger.callback.event.WebsocketEvent
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.ProfileViewCache
import com.prisavik.ipalsmessenger.data.network.model.response.Constants
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.ui.chat.ChatActivity
import com.prisavik.ipalsmessenger.ui.messages.MessagesActivity
import com.prisavik.ipalsmessenger.ui.profile.ProfileView as ProfileActivity
import io.reactivex.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Foreground service that keeps the site's websocket open and turns its events into notifications.
 * It shares notification id 1 on channel "1" with DummyService (see ServiceUtils.startWebSocketService).
 */
class InterpalsWebsocketService : Service() {
    /**
     * The flag and helper live in the companion, so they are shared by the whole process rather
     * than held per instance.
     */
    companion object {
        /**
         * Set to true only in onStartCommand on the first start, and back to false in stop() and
         * onDestroy(); connectTask, connect's callbacks and loadProfileViews all check it.
         */
        var serviceIsRunning = false
        /**
         * 5000 ms, used both after a failed constants request and after a ReconnectWebsocketEvent.
         */
        const val reconnectDelay = 5000L
        /**
         * 15 * 60 * 1000 = 900000 ms, so the profile-view poll runs every 15 minutes.
         */
        const val profileViewsInterval = 15 * 60 * 1000L

        /**
         * The id must be the one given to notify, for example threadId.take(6).toInt() for a
         * message or username.hashCode() for a profile view.
         */
        fun cancelNotification(context: Context, id: Int) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
        }
    }

    /**
     * Used only for the websocket, with no cookie jar, so connect() writes the Cookie header
     * itself.
     */
    private val client = OkHttpClient()
    /**
     * On the main looper, so connectTask and loadProfileViewsTask run on the main thread;
     * removeCallbacksAndMessages(null) drops both.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Cleared only in onDestroy, so stop() leaves requests already in flight running until the
     * service is destroyed.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Null means there is no socket; onError relies on this to decide whether to retry.
     */
    private var webSocket: WebSocket? = null
    /**
     * Checks the flag when it fires, so a reconnect that was already queued does nothing once the
     * service has stopped.
     */
    private val connectTask = Runnable { if (serviceIsRunning) connect() }
    /**
     * A single Runnable instance, so removeCallbacks in loadProfileViews can find and drop it.
     */
    private val loadProfileViewsTask = Runnable { loadProfileViews() }

    override fun onBind(intent: Intent): IBinder {
        return Binder()
    }

    /**
     * startForeground is called on every start, before the running check, so each start request is
     * answered with the notification; the set-up below runs only once per run.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "ws_start_foreground") {
            showServiceRunningNotification()
            if (!serviceIsRunning) {
                serviceIsRunning = true
                // Channels are created before connect(), so the first notifications already have
                // channels to post to.
                createChannels()
                // EventBus throws when the same subscriber registers twice, hence the check.
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
                connect()
                loadProfileViews()
            }
        } else if (intent?.action == "ws_stop_foreground") {
            stop()
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated on its own.
        return START_NOT_STICKY
    }

    private fun stop() {
        // Unregister first, so the close below asks for no reconnect.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // Drops any pending connectTask and loadProfileViewsTask.
        handler.removeCallbacksAndMessages(null)
        // 1000 is the normal-closure code; unlike cancel(), close() lets the closing handshake
        // run.
        webSocket?.close(1000, null)
        // Cleared, so a late onError sees no socket, although the flag below also stops any retry.
        webSocket = null
        serviceIsRunning = false
        // true also removes the "Logged in as" notification.
        stopForeground(true)
        stopSelf()
    }

    /**
     * Repeats the cleanup for the case where the service is destroyed without stop(); here
     * cancel() drops the socket at once.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        compositeDisposable.clear()
        webSocket?.cancel()
        serviceIsRunning = false
        super.onDestroy()
    }

    private fun showServiceRunningNotification() {
        val intent = Intent(this, MessagesActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pIntent = PendingIntent.getActivity(this, 0, intent, 0)
        // Channel "1" is created here because the foreground notification is posted before
        // createChannels runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("1", "MessengerForInterpals", NotificationManager.IMPORTANCE_MIN)
            channel.setShowBadge(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            notificationManager().createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, "1")
            .setContentText("Logged in as ${Prefs.username()}")
            .setSmallIcon(R.drawable.ic_forum)
            .setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentIntent(pIntent)
            .setOngoing(true)
        // Same id as DummyService, so stopping DummyService takes this notification away too.
        startForeground(1, builder.build())
    }

    private fun notificationManager() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun createChannels() {
        // Notification channels exist only from Android O; below that, the builders apply the
        // prefs to each notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Same settings as the Settings screen; an existing channel keeps the user's own settings.
        val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        val newMsg = NotificationChannel("new_msg", getString(R.string.general_notifications), NotificationManager.IMPORTANCE_HIGH)
        newMsg.setShowBadge(true)
        if (Prefs.isNewMessageNotificationLightEnabled()) {
            newMsg.enableLights(true)
            newMsg.lightColor = Color.CYAN
        }
        if (Prefs.isNewMessageNotificationSoundEnabled()) newMsg.setSound(Prefs.newMessageNotificationToneUri()
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
        if (Prefs.isNewMessageNotificationVibrationEnabled()) {
            // The pattern reads: wait 0 ms, vibrate 250 ms, pause 100 ms, vibrate 250 ms.
            newMsg.vibrationPattern = longArrayOf(0, 250, 100, 250)
            newMsg.enableVibration(true)
        }
        val profileView = NotificationChannel("profile_view", getString(R.string.profile_views), NotificationManager.IMPORTANCE_HIGH)
        profileView.setShowBadge(true)
        if (Prefs.isProfileViewNotificationLightEnabled()) {
            profileView.enableLights(true)
            profileView.lightColor = Color.GREEN
        }
        if (Prefs.isProfileViewNotificationSoundEnabled()) profileView.setSound(Prefs.profileViewNotificationToneUri()
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
        // Set either way, because a channel's vibration default depends on its importance.
        profileView.enableVibration(Prefs.isProfileViewNotificationVibrationEnabled())
        notificationManager().createNotificationChannel(newMsg)
        notificationManager().createNotificationChannel(profileView)
    }

    /**
     * The Cookie header is built from the stored session cookies, e.g. {a=1, b=2} becomes "a=1;
     * b=2".
     */
    private fun connect() {
        compositeDisposable.add(RequestHelper.getConstants(object : RequestCallback<Constants> {
            override fun onSuccess(data: Constants?, message: String) {
                // With no stored user, it returns without scheduling a retry.
                val user = Prefs.currentUser() ?: return
                // The answer may arrive after stop(), so the flag is checked again.
                if (!serviceIsRunning) return
                val request = Request.Builder()
                    .url(data!!.websocketUrl)
                    .header("Cookie", user.sessionBody.cookies.map { "${it.key}=${it.value}" }.joinToString("; "))
                    .build()
                // Any earlier socket is cancelled, so only one stays open.
                webSocket?.cancel()
                webSocket = client.newWebSocket(request, InterpalsWsListener())
            }

            override fun onError(message: String) {
                // No socket URL yet: try again later, as after a socket failure.
                if (webSocket == null && serviceIsRunning) {
                    // Removing before posting keeps at most one connectTask queued.
                    handler.removeCallbacks(connectTask)
                    handler.postDelayed(connectTask, reconnectDelay)
                }
            }

            override fun onCompleted() {
            }
        }))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReconnectWebsocketEvent(event: ReconnectWebsocketEvent) {
        // The old socket has failed or is closing: closed here, so the site keeps no half-open one;
        // one reconnect serves the events of both.
        webSocket?.cancel()
        webSocket = null
        // As in onError, at most one reconnect is left pending.
        handler.removeCallbacks(connectTask)
        handler.postDelayed(connectTask, reconnectDelay)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebsocketEvent(event: WebsocketEvent) {
        // Only new messages are turned into notifications; every other event type is ignored here.
        if (event.type != NotificationTypes.THREAD_NEW_MESSAGE.name) return
        val threadId = event.data?.thread_id ?: return
        val username = event.sender?.username ?: return
        val text = event.data?.message
        if (!Prefs.isNewMessageNotificationsEnabled()) return
        val userUri = Prefs.getCustomNotificationUriForUser(username)
        // Nothing is posted for a muted contact or for the thread that is open at the moment.
        if (userUri?.muted == true || Prefs.activeThreadId() == threadId) return

        // The first six characters of the thread id, e.g. "123456789" gives "123456", serve as the
        // notification id and request code, so a newer message of the same thread replaces the
        // older notification.
        val notificationId = threadId.take(6)
        val intent = Intent(this, ChatActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("thread_id", threadId)
        intent.putExtra("sender_profile_picture_url", event.sender?.avatar?.thumb_small ?: "")
        intent.putExtra("sender_username", username)
        intent.putExtra("notification_id", notificationId)
        // A request code per thread keeps the PendingIntents of different threads apart;
        // FLAG_UPDATE_CURRENT refreshes the extras for the same thread.
        val pIntent = PendingIntent.getActivity(this, notificationId.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // The reply goes to SendMessageService with the thread and notification ids, and the typed
        // text travels under "key_text_reply".
        val replyIntent = Intent(this, SendMessageService::class.java)
        replyIntent.action = SendMessageService.actionSendMessage
        replyIntent.putExtra("thread_id", threadId)
        replyIntent.putExtra("notification_id", notificationId)
        val replyPIntent = PendingIntent.getService(this, notificationId.toInt(), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val remoteInput = RemoteInput.Builder("key_text_reply").setLabel(getString(R.string.reply)).build()
        val replyAction = NotificationCompat.Action.Builder(R.drawable.ic_forum, getString(R.string.reply), replyPIntent)
            .addRemoteInput(remoteInput).build()

        // The contact's own channel (id = username, made by ChatActivity) serves while a custom tone is stored.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && userUri?.uri != null
            && notificationManager().getNotificationChannel(username) != null) username else "new_msg"
        // setAutoCancel removes the notification when it is tapped.
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_forum)
            .setContentTitle(username)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pIntent)
            .setAutoCancel(true)
            .addAction(replyAction)
        // Below Android O the prefs apply to each notification; the contact's tone comes first.
        if (Prefs.isNewMessageNotificationLightEnabled()) builder.setLights(Color.CYAN, 1000, 1000)
        // Same pattern as the new_msg channel.
        if (Prefs.isNewMessageNotificationVibrationEnabled()) builder.setVibrate(longArrayOf(0, 250, 100, 250))
        // Sound fallback order: the contact's custom tone, then the general new-message tone, then
        // the system default.
        if (Prefs.isNewMessageNotificationSoundEnabled()) builder.setSound(userUri?.uri?.let { Uri.parse(it) }
            ?: Prefs.newMessageNotificationToneUri() ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notificationManager().notify(notificationId.toInt(), builder.build())
    }

    /**
     * Removing the task first keeps the start call and the timer from stacking two polls.
     */
    private fun loadProfileViews() {
        handler.removeCallbacks(loadProfileViewsTask)
        // Scheduling is only refused once the service has stopped.
        if (!serviceIsRunning) return
        // Scheduled even while switched off, so turning the switch on later takes effect.
        handler.postDelayed(loadProfileViewsTask, profileViewsInterval)
        // Switched off or logged out: the request is skipped, but the next poll stays scheduled.
        if (!Prefs.isProfileViewNotificationsEnabled() || Prefs.currentUser() == null) return
        compositeDisposable.add(RequestHelper.loadProfileViews(object : RequestCallback<List<ProfileView>> {
            override fun onSuccess(data: List<ProfileView>?, message: String) {
                if (data == null) return
                // With no cache, for example on the first poll, every fetched view counts as new
                // and is notified.
                val known = Prefs.profileViews()?.views ?: ArrayList()
                // Views without a username are dropped, since notifyProfileView dereferences it
                // with !!.
                val views = data.filter { it.userInfo?.username != null }
                // Checked again because the switch may change while the request runs.
                if (Prefs.isProfileViewNotificationsEnabled()) {
                    views.filter { !known.contains(it) }.forEach { notifyProfileView(it) }
                }
                // The cache is replaced with the current list, so the next poll notifies only
                // views that were not in it.
                Prefs.setProfileViews(ProfileViewCache(ArrayList(views)))
            }

            override fun onError(message: String) {
            }

            override fun onCompleted() {
            }
        }))
    }

    private fun notifyProfileView(view: ProfileView) {
        // Only views kept by the username filter in loadProfileViews reach this method, so the !!
        // holds.
        val username = view.userInfo!!.username!!
        val intent = Intent(this, ProfileActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("username", username)
        // username.hashCode() serves as both request code and notification id, so a repeat view
        // from the same user replaces the earlier notification.
        val pIntent = PendingIntent.getActivity(this, username.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(this, "profile_view")
            .setSmallIcon(R.drawable.ic_forum)
            .setContentTitle(getString(R.string.profile_views))
            .setContentText(getString(R.string.viewed_your_profile, username))
            .setContentIntent(pIntent)
            .setAutoCancel(true)
        if (Prefs.isProfileViewNotificationLightEnabled()) builder.setLights(Color.GREEN, 1000, 1000)
        if (Prefs.isProfileViewNotificationVibrationEnabled()) builder.setVibrate(longArrayOf(0, 250, 100, 250))
        if (Prefs.isProfileViewNotificationSoundEnabled()) builder.setSound(Prefs.profileViewNotificationToneUri()
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notificationManager().notify(username.hashCode(), builder.build())
    }
}
