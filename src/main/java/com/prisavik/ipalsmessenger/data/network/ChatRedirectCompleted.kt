/*
 * Forwards normal completion of the chat-redirect stream to the String-typed callback's completion
 * handler.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class ChatRedirectCompleted(private val callback: RequestCallback<String>): Action {
    override fun run() {
        callback.onCompleted()
    }
}
