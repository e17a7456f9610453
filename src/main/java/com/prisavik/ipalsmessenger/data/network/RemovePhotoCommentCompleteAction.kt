/*
 * An RxJava completion Action that only forwards the end of the stream to the callback's
 * onCompleted.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

class RemovePhotoCommentCompleteAction(private val callback: RequestCallback<Any>) : Action
{
    override fun run()
    {
        callback.onCompleted()
    }
}
