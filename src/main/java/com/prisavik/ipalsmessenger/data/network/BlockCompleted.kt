/*
 * Forwards normal completion of the block-user stream to the callback's completion handler.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class BlockCompleted(private val callback: RequestCallback<Any>): Action {
    override fun run() {
        callback.onCompleted()
    }
}
