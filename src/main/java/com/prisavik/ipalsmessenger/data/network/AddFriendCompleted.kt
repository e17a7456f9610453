/*
 * Forwards normal termination of the add-friend RxJava stream to the callback's completion
 * handler.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class AddFriendCompleted(private val callback: RequestCallback<Any>): Action {
    override fun run() {
        callback.onCompleted()
    }
}
