/*
 * Hands each friends ApiResponse as is to RequestHelper.deliverCallback, which decides what the
 * typed callback receives.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Friend
import io.reactivex.functions.Consumer

/**
 * Consumes [ApiResponse] and pass it to [callback].
 */
internal class FriendsResponseConsumer(private val callback: RequestCallback<List<Friend>>) : Consumer<ApiResponse<List<Friend>>> {
    override fun accept(response: ApiResponse<List<Friend>>) {
        // Invoked once per response the chain emits.
        RequestHelper.deliverCallback(response, callback)
    }
}
