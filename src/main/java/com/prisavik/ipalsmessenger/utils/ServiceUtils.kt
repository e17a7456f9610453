/*
 * Starts and stops the websocket service through explicit service intents tagged with action
 * strings. Starting launches two services in foreground mode, then sends the dummy one a
 * stop-foreground action; stopping sends that action only to the websocket service. Any exception
 * in either method is caught and dropped.
 */
package com.prisavik.ipalsmessenger.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

import androidx.core.content.ContextCompat

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.service.DummyService
import com.prisavik.ipalsmessenger.service.InterpalsWebsocketService

object ServiceUtils {
   fun startWebSocketService(baseContext: Context) {
    try {
        val wrapper = ContextWrapper(baseContext)
        val dummyServiceIntent = Intent(wrapper, DummyService::class.java)
        val websocketIntent = Intent(wrapper, InterpalsWebsocketService::class.java)
        dummyServiceIntent.action = "ws_start_foreground"
        websocketIntent.action = "ws_start_foreground"
        // ContextCompat calls startForegroundService on Android 8.0 and later and plain
        // startService before that.
        ContextCompat.startForegroundService(wrapper, dummyServiceIntent)
        ContextCompat.startForegroundService(wrapper, websocketIntent)

        dummyServiceIntent.action = "ws_stop_foreground"
        App.appInstance.startService(dummyServiceIntent)
    } catch (ex: Exception) {
    }
}

    fun stopWebSocketService(baseContext: Context) {
        try {
            val websocketIntent = Intent(ContextWrapper(baseContext), InterpalsWebsocketService::class.java)
            websocketIntent.action = "ws_stop_foreground"
            App.appInstance.startService(websocketIntent)
        } catch (ex: Exception) {
        }
    }



}
