/*
 * Reports any initial-messages failure to the callback as the connection_error string, then logs
 * the throwable through Timber.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Consumes request errors and pass it to [callback].
 */
internal class InitialMessagesErrorConsumer(private val callback: RequestCallback<*>) : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        val connectionErrorMessage = App.appInstance.getString(R.string.connection_error)
        callback.onError(connectionErrorMessage)
        // The callback gets only the generic text, so the actual cause is kept only in this log
        // entry.
        Timber.e(e)
    }
}
