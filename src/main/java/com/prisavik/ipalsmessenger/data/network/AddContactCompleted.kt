/*
 * Forwards completion of the add-contact stream to a callback of any element type.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class AddContactCompleted(private val callback: RequestCallback<*>): Action {
    override fun run() {
        callback.onCompleted()
    }
}
