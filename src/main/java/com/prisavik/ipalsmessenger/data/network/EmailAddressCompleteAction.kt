/*
 * Signals completion of the email-address stream by calling the callback's onCompleted, with no
 * value.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class EmailAddressCompleteAction(private val callback: RequestCallback<String>) : Action {
    override fun run() {
        callback.onCompleted()
    }
}
