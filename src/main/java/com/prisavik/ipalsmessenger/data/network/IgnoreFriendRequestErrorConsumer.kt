/*
 * Reports any failure of the ignore-friend-request stream to the callback as the localized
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
internal class IgnoreFriendRequestErrorConsumer(private val callback: RequestCallback<Any>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // The throwable is dropped without logging, so the callback gets the same text for every
        // kind of failure.
        callback.onError(App.appInstance.getString(R.string.connection_error))
    }
}
