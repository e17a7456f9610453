/*
 * Reports any failure of the constants stream to the callback as the localized connection-error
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
internal class GetConstantsErrorConsumer(private val callback: RequestCallback<*>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
