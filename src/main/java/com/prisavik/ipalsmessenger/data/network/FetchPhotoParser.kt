/*
 * Turns a photo page response into ApiResponse<PhotoPage> by reading the whole body as text and
 * passing it, wrapped in HtmlBody, to InterpalsHTMLParser.parsePhoto.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

object FetchPhotoParser : Function<Response<ResponseBody>, ApiResponse<PhotoPage>> {
    override fun apply(it: Response<ResponseBody>): ApiResponse<PhotoPage> {
        // A null body throws at the !!, before any parsing starts.
        return InterpalsHTMLParser.parsePhoto(HtmlBody(it.body()!!.string()))
    }
}
