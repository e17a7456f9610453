/*
 * Judges a bookmark response by its HTTP status. A 302 redirect reports success with the
 * bookmarked-user message and null data, and any other code reports the bookmark error message.
 * The body is never read.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

import retrofit2.Response

internal class BookmarkSuccess(private val callback: RequestCallback<Any>): Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        if(response.code() == 302){
            val result =  App.appInstance.getString(R.string.bookmarked_user)
            callback.onSuccess(null, result)
        } else {
            val result = App.appInstance.getString(R.string.error_bookmark)
            callback.onError(result)
        }
    }
}
