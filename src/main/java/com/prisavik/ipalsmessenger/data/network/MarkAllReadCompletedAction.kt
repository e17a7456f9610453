/*
 * Passes completion of the mark-all-read stream to the callback's onCompleted and does nothing
 * else.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

class MarkAllReadCompletedAction(private val callback: RequestCallback<Any>) :
    Action {
    override fun run() {
        callback.onCompleted()
    }
}
