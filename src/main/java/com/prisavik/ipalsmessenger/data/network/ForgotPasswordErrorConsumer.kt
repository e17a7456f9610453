/*
 * Reports any failure of the forgot-password chain to the callback as the localized
 * connection-error message.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

/**
 * Omit exception and return appropriate message
 */
internal class ForgotPasswordErrorConsumer(private val callback: RequestCallback<Any>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // The throwable is not logged, so a failed token fetch and a failed submit look the same
        // to the callback.
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
