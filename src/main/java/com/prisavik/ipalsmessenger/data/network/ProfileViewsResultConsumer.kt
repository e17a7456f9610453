/*
 * Last step of the profile-views chain: it passes the parsed result and the callback to
 * RequestHelper.deliverCallback, which chooses how the callback is told.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import io.reactivex.functions.Consumer

class ProfileViewsResultConsumer(private val callback: RequestCallback<List<ProfileView>>) :
    Consumer<ApiResponse<List<ProfileView>>> {
    override fun accept(response: ApiResponse<List<ProfileView>>) {
        RequestHelper.deliverCallback(response, callback)
    }
}
