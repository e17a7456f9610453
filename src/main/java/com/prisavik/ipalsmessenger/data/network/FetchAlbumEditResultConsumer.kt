package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Consumer

/**
 * Custom Rx Consumer which accepts the Api Response and delivers
 * it to the Callback responsible for delivering what user initiated
 */
class FetchAlbumEditResultConsumer(private val callback: RequestCallback<AlbumEdit>) : Consumer<ApiResponse<AlbumEdit>> {
    /**
     * Runs once per emitted response. Deciding what the callback receives is left to
     * RequestHelper.deliverCallback, which every fetch consumer shares.
     */
    override fun accept(response: ApiResponse<AlbumEdit>) {
        RequestHelper.deliverCallback(response, callback)
    }
}
