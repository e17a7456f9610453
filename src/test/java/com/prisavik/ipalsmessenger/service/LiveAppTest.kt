package com.prisavik.ipalsmessenger.service

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.callback.event.WebsocketEvent
import com.prisavik.ipalsmessenger.stubs.SiteServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Tests with the websocket service connected to the site: counts the new-message events the service has handled. */
abstract class LiveAppTest : AppTest() {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val notificationManager: NotificationManager get() = app.getSystemService(NotificationManager::class.java)
    val notifications get() = shadowOf(notificationManager)
    var service: ServiceController<InterpalsWebsocketService>? = null
    @Volatile var newMessages = 0

    fun sockets() = synchronized(SiteServer.state) { SiteServer.state.sockets["anna"]?.size ?: 0 }

    /** Runs the service for the stored user until its socket is open; registered after it, this test sees each event after the service. */
    fun startService(intent: Intent = Intent(app, InterpalsWebsocketService::class.java).setAction("ws_start_foreground")) {
        service = Robolectric.buildService(InterpalsWebsocketService::class.java, intent).create().startCommand(0, 1)
        EventBus.getDefault().register(this)
        waitUntil { sockets() == 1 }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebsocketEvent(event: WebsocketEvent) { if (event.type == "THREAD_NEW_MESSAGE") newMessages++ }

    /** [from] writes to anna; returns the thread id once the service has handled the message. */
    fun messageFrom(from: String, text: String): String {
        val seen = newMessages
        return SiteServer.sendMessageAs(from, "anna", text).also { waitUntil { newMessages > seen } }
    }

    fun notification(threadId: String) = notifications.getNotification(threadId.take(6).toInt())

    @After
    fun stopService() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        service?.destroy()
        waitUntil { sockets() == 0 }
    }
}
