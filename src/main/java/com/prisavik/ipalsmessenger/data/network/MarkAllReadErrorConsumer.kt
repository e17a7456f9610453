/*
 * Turns any mark-all-read stream error into the localized connection_error text for the callback
 * and drops the throwable without logging it.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer

class MarkAllReadErrorConsumer(private val callback: RequestCallback<Any>) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val err = App.appInstance.getString(R.string.connection_error)
        callback.onError(err)
    }
}
