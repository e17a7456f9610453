/*
 * Reports any Throwable from the stream to the callback as the localized connection_error text via
 * onError.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Consumer

class RemovePhotoCommentErrorConsumer(private val callback: RequestCallback<Any>) : Consumer<Throwable>
{
    override fun accept(t: Throwable)
    {
        // The throwable is ignored, so every failure produces this same message.
        val error = App.appInstance.getString(R.string.connection_error)
        callback.onError(error)
    }
}
