/*
 * Passes each later-page MessagesPage response unchanged to RequestHelper.deliverCallback, which
 * decides what the callback receives.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import io.reactivex.functions.Consumer

/**
 * Consumes [ApiResponse] and pass it to [callback].
 */
internal class MoreMessagesResponseConsumer(private val callback: RequestCallback<MessagesPage>) : Consumer<ApiResponse<MessagesPage>> {
    override fun accept(response: ApiResponse<MessagesPage>) {
        // Called once per emitted response.
        RequestHelper.deliverCallback(response, callback)
    }
}
