/*
 * Calls the callback's onCompleted when the album fetch stream finishes, doing nothing else.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

internal class FetchAlbumCompleteAction(private val callback: RequestCallback<*>) : Action {
    override fun run() {
        callback.onCompleted()
    }
}
