/*
 * Clears the RestClient no-encode flag that EditPhotoStartConsumer sets on subscribe, once a
 * response arrives, and passes the response through unchanged.
 */
package com.prisavik.ipalsmessenger.data.network

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

internal object EditPhotoMapper : Function<Response<ResponseBody>, Response<ResponseBody>> {
    override fun apply(response: Response<ResponseBody>): Response<ResponseBody> {
        RestClient.setShouldNotEncode(false)
        return response
    }
}
