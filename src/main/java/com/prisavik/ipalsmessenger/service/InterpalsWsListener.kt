/*
 * Turns WebSocket callbacks into EventBus posts. Failures and most closes post
 * ReconnectWebsocketEvent, but only while Prefs still holds a current user, so a logged-out
 * session is not revived. Each text frame is parsed as a WebsocketEvent. Counter updates are first
 * written into the stored user's newCounts and saved through Prefs, and then the event itself goes
 * to subscribers.
 */
package com.prisavik.ipalsmessenger.service

import com.google.gson.Gson
import com.prisavik.ipalsmessenger.callback.event.NewCountTypes
import com.prisavik.ipalsmessenger.callback.event.NotificationTypes
import com.prisavik.ipalsmessenger.callback.event.ReconnectWebsocketEvent
import com.prisavik.ipalsmessenger.callback.event.WebsocketEvent
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus

@Suppress("SameParameterValue", "PrivatePropertyName")
class InterpalsWsListener : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket?, response: Response?) {
    }

    override fun onFailure(webSocket: WebSocket?, t: Throwable?, response: Response?) {
        // With no current user the failure is dropped, and the connection stays down.
        if (Prefs.currentUser() != null) EventBus.getDefault().post(ReconnectWebsocketEvent())
    }

    override fun onClosing(
        webSocket: WebSocket?,
        code: Int,
        reason: String?
    ) {
        if (Prefs.currentUser() == null) return
        // No reconnect for close code 1002
        if (code != 1002) {
            EventBus.getDefault().post(ReconnectWebsocketEvent())
        }
    }

    override fun onMessage(webSocket: WebSocket?, text: String?) {
        val gson = Gson()
        // Parses the JSON frame; type and data.id are matched below against enum names as strings.
        val wsEvent = gson.fromJson(text!!, WebsocketEvent::class.java)
        when (wsEvent.type) {
            NotificationTypes.COUNTER_UPDATE.name -> {
                // data.id names the counter that changed. For example, id "pmNewCnt" with value 3
                // sets newCounts.pmNewCnt to 3. An id matching none of the four names changes
                // nothing.
                when (wsEvent.data!!.id) {
                    NewCountTypes.frNewCnt.name -> {
                        // Each branch reads the stored user, changes one counter and writes the
                        // whole user back, so the count is saved before subscribers handle the
                        // event.
                        Prefs.currentUser()!!.run {
                            this.newCounts.frNewCnt = wsEvent.data.value
                            Prefs.setCurrentUser(this)
                        }
                    }
                    NewCountTypes.wpNewCnt.name -> {
                        Prefs.currentUser()!!.run {
                            this.newCounts.wpNewCnt = wsEvent.data.value
                            Prefs.setCurrentUser(this)
                        }
                    }
                    NewCountTypes.phNewCnt.name -> {
                        Prefs.currentUser()!!.run {
                            this.newCounts.phNewCnt = wsEvent.data.value
                            Prefs.setCurrentUser(this)
                        }
                    }
                    NewCountTypes.pmNewCnt.name -> {
                        Prefs.currentUser()!!.run {
                            this.newCounts.pmNewCnt = wsEvent.data.value
                            Prefs.setCurrentUser(this)
                        }
                    }
                }
            }
        }
        // Every parsed message is posted, whether or not it is a counter update, so subscribers
        // see all event types.
        EventBus.getDefault().post(wsEvent)
    }
}
