/*
 * Passes completion of the login stream to the callback's onCompleted, with no value or check.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

class LoginCompletedAction(private val callback: RequestCallback<*>) :
    Action {
    override fun run() {
        callback.onCompleted()
    }
}
