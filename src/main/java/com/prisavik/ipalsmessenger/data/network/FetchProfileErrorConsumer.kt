/*
 * Reports any failure of the profile stream to the callback as the localized connection-error
 * message.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

/**
 * Omit exception and return appropriate message
 */
internal class FetchProfileErrorConsumer(private val callback: RequestCallback<*>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // The throwable is dropped here and never logged, so its cause cannot be seen from this
        // handler.
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
