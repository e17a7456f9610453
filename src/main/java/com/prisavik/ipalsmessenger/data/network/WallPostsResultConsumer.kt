/*
 * Last step of the wall-posts chain: it passes the parsed comments and the callback to
 * RequestHelper.deliverCallback, which chooses how the callback is told.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import io.reactivex.functions.Consumer

class WallPostsResultConsumer(private val callback: RequestCallback<List<UserComment>>) :
    Consumer<ApiResponse<List<UserComment>>> {
    override fun accept(response: ApiResponse<List<UserComment>>) {
        RequestHelper.deliverCallback(response, callback)
    }
}
