/*
 * Turns any failure of the accept-friend-request stream into the localized connection error
 * message for the callback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

internal class AcceptFriendRequestError(private val callback: RequestCallback<Any>) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        // The throwable itself is ignored, so every kind of failure maps to the same text.
        val result =  App.appInstance.getString(R.string.connection_error)
        callback.onError(result)
    }
}
