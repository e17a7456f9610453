/*
 * Receives each parsed MessagesPage response and passes it, with the callback, to
 * RequestHelper.deliverCallback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage

import io.reactivex.functions.Consumer

/**
 * Deliver the response to the callback
 */
internal class FilterUsersResultConsumer(private val callback: RequestCallback<MessagesPage>) : Consumer<ApiResponse<MessagesPage>> {
    override fun accept(response: ApiResponse<MessagesPage>) {
        // This consumer does no checks of its own; whatever ApiResponse the mapper builds is
        // handed on unchanged.
        RequestHelper.deliverCallback(response, callback)
    }
}
