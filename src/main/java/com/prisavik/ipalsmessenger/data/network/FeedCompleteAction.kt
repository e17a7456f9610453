/*
 * Forwards completion of the feed stream to the callback's onCompleted, with no other work.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

/**
 * Calls [callback] 'onCompleted' on 'onComplete' event.
 */
internal class FeedCompleteAction(private val callback: RequestCallback<*>) : Action {
    override fun run() {
        callback.onCompleted()
    }
}
