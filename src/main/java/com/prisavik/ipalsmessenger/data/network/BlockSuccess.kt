/*
 * Judges a block-user response by its HTTP status. A 302 redirect is reported as success with the
 * blocked-user message and null data, and any other code as the block error message.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

internal class BlockSuccess(private val callback: RequestCallback<Any>): Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        if(response.code() == 302){
            val result =  App.appInstance.getString(R.string.blocked_user)
            callback.onSuccess(null, result)
        } else {
            val result = App.appInstance.getString(R.string.error_block)
            callback.onError(result)
        }
    }
}
