package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.InterpalsRequestResponse
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * Parses html body of a response and transforms to [MessagesPage].
 */
internal class MoreMessagesBodyParser(private val callback: RequestCallback<MessagesPage>, private val pageNumber: Int) : Function<Response<InterpalsRequestResponse>, ApiResponse<MessagesPage>> {
    override fun apply(response: Response<InterpalsRequestResponse>): ApiResponse<MessagesPage> {

        // A missing wrapper or missing inner body ends here as a failure with the no_messages
        // string, which deliverCallback passes to onError.
        if (response.body()?.body == null) {
            val noMessages = App.appInstance.getString(R.string.no_messages)
            return ApiResponse(noMessages, false, null)
        }

        // Parse html
        val messagesResponse = InterpalsHTMLParser.parseMessages(HtmlBody(response.body()!!.body!!))

        // Set indexes
        messagesResponse.data?.messages?.let { messages ->
            if (messages.isNotEmpty()) {
                for ((index, message) in messages.withIndex()) {
                    // Indexes continue across pages: pageNumber 3 gives offset (3 - 1) * 9 = 18,
                    // so messages get 19, 20 and onward. pageNumber 1 starts at 1.
                    message.index = index + ((pageNumber - 1) * 9) + 1
                }
            }
        }

        return messagesResponse
    }
}
