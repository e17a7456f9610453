/*
 * Maps an HTTP response to the callback by status code alone, sending a user-facing text on both
 * the success path and the error path.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

class UnblockResponseConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>> {

    override fun accept(response: Response<ResponseBody>) {
        // A 302 redirect is treated as success
        if (response.code() == 302) {
            // Unlike the sibling consumers, which pass an empty string here, this passes the
            // unblocked_user text as the message.
            callback.onSuccess(null, App.appInstance.getString(R.string.unblocked_user))
        } else {
            // Every other status, 200 included, reports error_unblock.
            callback.onError(App.appInstance.getString(R.string.error_unblock))
        }
    }
}
