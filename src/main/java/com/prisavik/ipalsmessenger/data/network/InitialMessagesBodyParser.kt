package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Parses html body of a response and transforms to [MessagesPage].
 */
internal class InitialMessagesBodyParser : Function<Response<ResponseBody>, ApiResponse<MessagesPage>> {
    override fun apply(response: Response<ResponseBody>): ApiResponse<MessagesPage> {

        // A 302 status is reported to callback as the literal text "302", and nothing is parsed.
        if (response.code() == 302) {
            return ApiResponse("302", false, null)
        }
        // body()!! throws NullPointerException when Retrofit supplies no body; string() consumes
        // it, so it can be read only once.
        // Parse html
        return InterpalsHTMLParser.parseMessages(HtmlBody(response.body()!!.string()))
    }
}
