/*
 * Forwards the end of an RxJava stream to the callback's onCompleted; it carries no value or
 * error.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class BookmarksCompleteAction(private val callback: RequestCallback<*>) : Action {
    override fun run() {
        callback.onCompleted()
    }
}
