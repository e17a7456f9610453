/*
 * Bridges the end of an RxJava accept-friend-request stream to the callback by forwarding its
 * completion signal.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class AcceptFriendRequestCompleted(private val callback: RequestCallback<Any>) : Action {
    @Throws(Exception::class)
    override fun run() {
        callback.onCompleted()
    }
}
