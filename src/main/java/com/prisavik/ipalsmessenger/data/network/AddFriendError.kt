/*
 * Handles an add-friend stream failure by printing the stack trace and sending the localized
 * connection error text to the callback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

internal class AddFriendError(private val callback: RequestCallback<Any>): Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        val result = App.appInstance.getString(R.string.connection_error)
        callback.onError(result)
    }
}
