/*
 * Reports any feed request failure to the callback as the localized connection_error string; the
 * throwable itself is dropped.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer

/**
 * Consumes request errors and pass it to [callback].
 */
internal class FeedErrorConsumer(private val callback: RequestCallback<*>) : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        // Looked up through App.appInstance on each error.
        val connectionErrorMessage = App.appInstance.getString(R.string.connection_error)
        callback.onError(connectionErrorMessage)
    }
}
