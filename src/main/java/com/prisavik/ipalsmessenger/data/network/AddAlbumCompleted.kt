/*
 * Forwards completion of the add-album RxJava stream to the callback once the stream terminates
 * normally.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class AddAlbumCompleted(private val callback: RequestCallback<Any>): Action {
    override fun run() {
        callback.onCompleted()
    }
}
