/*
 * Does the same conversion as FetchChatParser for the second chat request: the body property of
 * the InterpalsRequestResponse goes through HtmlBody into InterpalsHTMLParser.parseChat, giving
 * ApiResponse<ChatScreen>.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen
import com.prisavik.ipalsmessenger.data.network.model.response.InterpalsRequestResponse

import io.reactivex.functions.Function

import retrofit2.Response

/**
 * Rx Function for parsing the result from chat request and convert it to ApiResponse<ChatScreen>
 */
object FetchChatSecondParser : Function<Response<InterpalsRequestResponse>, ApiResponse<ChatScreen>> {
    override fun apply(it: Response<InterpalsRequestResponse>): ApiResponse<ChatScreen> {
        // Either null, the response body or its body property, throws at the !!, so a result comes
        // back only when the response carries text.
        return InterpalsHTMLParser.parseChat(HtmlBody(it.body()!!.body!!))
    }

}
