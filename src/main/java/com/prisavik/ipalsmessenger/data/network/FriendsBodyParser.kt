/*
 * Reads the whole response body as text and gives it, wrapped in HtmlBody, to
 * InterpalsHTMLParser.parseFriends to build the friends ApiResponse.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Friend
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Parses html body of a response and transforms to [ApiResponse].
 */
internal object FriendsBodyParser : Function<Response<ResponseBody>, ApiResponse<List<Friend>>> {
    override fun apply(response: Response<ResponseBody>): ApiResponse<List<Friend>> {
        // body()!! throws a NullPointerException on a missing body, and string() consumes the
        // stream, so it is read only once.
        return InterpalsHTMLParser.parseFriends(HtmlBody(response.body()!!.string()))
    }
}
