/*
 * Maps a raw Retrofit response to a MessagesPage result by reading the body as text and handing
 * it, wrapped in HtmlBody, to the messages parser.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Parse the html
 */
internal object FilterUsersMapper : Function<Response<ResponseBody>, ApiResponse<MessagesPage>> {
    override fun apply(it: Response<ResponseBody>): ApiResponse<MessagesPage> {

        // A null body makes the !! check throw, which ends the stream through the error consumer
        // instead of producing a page.
        return InterpalsHTMLParser.parseMessages(HtmlBody(it.body()!!.string()))
    }
}
