/*
 * Calls the callback's onCompleted when the fast-login stream finishes, doing nothing else.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

internal class FastLoginCompleteAction (private val callback: RequestCallback<*>): Action {
    override fun run() {
        callback.onCompleted()
    }
}
