/*
 * Interprets the raw HTTP response of an accept-friend-request call by its status code and reports
 * a localized outcome to the callback, without passing any data object on either branch.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

internal class AcceptFriendRequestSuccess(private val callback: RequestCallback<Any>) : Consumer<Response<ResponseBody>> {
    @Throws(Exception::class)
    override fun accept(response: Response<ResponseBody>) {
        // The server answers a successful accept with a 302 redirect; any other status is an
        // error.
        if(response.code() == 302){
            val result =  App.appInstance.getString(R.string.accepted_friend)
            // There is no payload, so the data argument is null and only the message matters.
            callback.onSuccess(null, result)
        } else {
            callback.onError(App.appInstance.getString(R.string.an_error))
        }
    }
}
