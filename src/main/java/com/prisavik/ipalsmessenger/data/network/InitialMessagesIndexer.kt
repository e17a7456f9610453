/*
 * Numbers the messages of the first page in place, starting at 1, and passes the same response
 * object on.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import io.reactivex.functions.Function

/**
 * Sets index values for [MessagesPage].
 */
internal object InitialMessagesIndexer : Function<ApiResponse<MessagesPage>, ApiResponse<MessagesPage>> {
    override fun apply(response: ApiResponse<MessagesPage>): ApiResponse<MessagesPage> {
        // Null data or a null message list leaves the response untouched.
        response.data?.messages?.let { messagesList ->
            if (messagesList.isNotEmpty()) {
                for ((index, message) in messagesList.withIndex()) {
                    // Positions are 1-based, so three messages get 1, 2 and 3;
                    // MoreMessagesBodyParser continues with an offset of (pageNumber − 1) × 9, so
                    // its page 2 starts at 10.
                    message.index = (index + 1)
                }
            }
        }
        return response
    }
}
