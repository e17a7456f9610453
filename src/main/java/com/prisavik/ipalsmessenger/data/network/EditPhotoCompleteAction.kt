/*
 * Calls the callback's onCompleted once the photo edit stream finishes, doing nothing else.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

internal class EditPhotoCompleteAction(private val callback: RequestCallback<Any>) : Action {
    override fun run() {
        callback.onCompleted()
    }
}
