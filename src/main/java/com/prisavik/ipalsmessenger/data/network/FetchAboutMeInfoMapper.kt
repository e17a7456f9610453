/*
 * Reads the about-me page body as a string and parses it with InterpalsHTMLParser.parseAboutMe
 * into name and value pairs; a null body makes !! throw, which RxJava routes to the stream's error
 * handler.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

internal object FetchAboutMeInfoMapper : Function<Response<ResponseBody>, ApiResponse<List<NameValueTuple>>> {
    override fun apply(response: Response<ResponseBody>): ApiResponse<List<NameValueTuple>> {
        return InterpalsHTMLParser.parseAboutMe(HtmlBody(response.body()!!.string()))
    }
}
