/*
 * Turns a raw HTTP response into a parsed search result. It reads the body as text, pairs it with
 * the mode from the SearchBody given at construction, and passes both to
 * InterpalsHTMLParser.parseSearch.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlAndExtraStringBody
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

class SearchResponseFunction(private val searchBody: SearchBody) : Function<Response<ResponseBody>, ApiResponse<SearchResponse>>
{
    override fun apply(t: Response<ResponseBody>): ApiResponse<SearchResponse> 
    {
        // body() is asserted non-null, so a response without a body throws a NullPointerException.
        // string() reads the whole body into memory and consumes it.
        val body = HtmlAndExtraStringBody(t.body()!!.string(), searchBody.mode)
        return InterpalsHTMLParser.parseSearch(body)
    }
}
