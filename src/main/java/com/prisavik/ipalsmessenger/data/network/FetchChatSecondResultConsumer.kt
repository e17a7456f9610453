package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen

import io.reactivex.functions.Consumer

/**
 * Custom Rx Consumer which accepts the Api Response and delivers
 * it to the Callback responsible for delivering what user initiated
 */
class FetchChatSecondResultConsumer(private val callback: RequestCallback<ChatScreen>) : Consumer<ApiResponse<ChatScreen>> {
    /**
     * Runs once per emitted response. Deciding what the callback receives is left to
     * RequestHelper.deliverCallback, which every fetch consumer shares.
     */
    override fun accept(response: ApiResponse<ChatScreen>) {
        RequestHelper.deliverCallback(response, callback)
    }

}
