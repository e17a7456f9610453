/*
 * Handles a failed email-address stream by sending the callback a localized connection-error
 * message and then logging the throwable.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import timber.log.Timber

/**
 * Omit exception
 */
internal class EmailAddressErrorConsumer(private val callback: RequestCallback<String>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Every throwable type gets the same message, so the callback cannot tell a parse failure
        // from a network one; only the log keeps the cause.
        callback.onError(App.appInstance.getString(R.string.connection_error))
        Timber.e(e)
    }

}
