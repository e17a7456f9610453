/*
 * Hands each bookmarks ApiResponse unchanged to RequestHelper.deliverCallback, which decides what
 * the typed callback receives; this consumer adds no checks of its own.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import io.reactivex.functions.Consumer

/**
 * Consumes [ApiResponse] and pass it to [callback].
 */
internal class BookmarksResponseConsumer(private val callback: RequestCallback<List<Bookmark>>) : Consumer<ApiResponse<List<Bookmark>>> {
    override fun accept(response: ApiResponse<List<Bookmark>>) {
        // Called once per response the chain emits.
        RequestHelper.deliverCallback(response, callback)
    }
}
