/*
 * Handles a chat-redirect stream failure by printing the stack trace and passing the localized
 * connection error text to the callback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

internal class ChatRedirectError(private val callback: RequestCallback<String>): Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
        val result = App.appInstance.getString(R.string.connection_error)
        callback.onError(result)
    }
}
