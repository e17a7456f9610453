/*
 * Hands each PhotoEdit ApiResponse unchanged to RequestHelper.deliverCallback, which decides what
 * the callback receives.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import io.reactivex.functions.Consumer

/**
 * Consumes [ApiResponse] and pass it to [callback].
 */
internal class PhotoDetailsResponseConsumer(private val callback: RequestCallback<PhotoEdit>) : Consumer<ApiResponse<PhotoEdit>> {
    override fun accept(response: ApiResponse<PhotoEdit>) {
        // Called once per emitted response.
        RequestHelper.deliverCallback(response, callback)
    }
}
