package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

/**
 * Custom Rx Action for when the requests is done and delivers the complete callback
 * to the original initiator of the fetch photo request
 */
class FetchPhotoCompleteAction(private val callback: RequestCallback<*>) : Action {
    /**
     * Rx calls this only on normal completion, never after an error.
     */
    override fun run() {
        callback.onCompleted()
    }
}
