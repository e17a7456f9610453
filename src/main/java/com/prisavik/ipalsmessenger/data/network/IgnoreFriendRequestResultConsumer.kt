package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Report success when the request was redirected
 */
internal class IgnoreFriendRequestResultConsumer(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        // If a redirection happens, it means that it was successful
        val statusCode = response.code()
        // Any other status code, including 200, is an error.
        if (statusCode == 302) {
            // No payload is passed, only the confirmation text.
            callback.onSuccess(null, App.appInstance.getString(R.string.ignored_friend))
        } else {
            callback.onError(App.appInstance.getString(R.string.an_error))
        }
    }
}
