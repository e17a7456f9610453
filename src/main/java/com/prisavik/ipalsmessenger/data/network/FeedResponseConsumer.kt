/*
 * Passes each feed ApiResponse unchanged to RequestHelper.deliverCallback, which decides what the
 * callback receives.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import io.reactivex.functions.Consumer

/**
 * Consumes [ApiResponse] and pass it to [callback].
 */
internal class FeedResponseConsumer(private val callback: RequestCallback<List<Feed>>) : Consumer<ApiResponse<List<Feed>>> {
    override fun accept(response: ApiResponse<List<Feed>>) {
        // One call per emitted response; nothing is filtered here.
        RequestHelper.deliverCallback(response, callback)
    }
}
