package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Consumer

/**
 * Custom Rx Consumer which accepts the Api Response and delivers
 * it to the Callback responsible for delivering what user initiated
 */
class FetchAlbumsResultConsumer(private val callback: RequestCallback<AlbumsPage>) : Consumer<ApiResponse<AlbumsPage>> {
    /**
     * Runs once per emitted response. Deciding what the callback receives is left to
     * RequestHelper.deliverCallback, which every fetch consumer shares.
     */
    override fun accept(response: ApiResponse<AlbumsPage>) {
        RequestHelper.deliverCallback(response, callback)
    }
}
