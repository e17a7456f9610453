/*
 * Turns the send-message reply into a parsed chat screen and records any server error text in a
 * shared reference.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen
import com.prisavik.ipalsmessenger.data.network.model.response.InterpalsRequestResponse
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import retrofit2.Response

class SendMessageResponseFunction(private val errorRef: Ref.ObjectRef<String>) : Function<Response<InterpalsRequestResponse>,ApiResponse<ChatScreen>>
{
    override fun apply(t: Response<InterpalsRequestResponse>): ApiResponse<ChatScreen>
    {
        // errorRef is shared with the caller, so it receives the error text even though the return
        // value carries only the chat. It is left unchanged when error is null.
        if(t.body()?.error != null) errorRef.element = t.body()!!.error!!
        // Both body() and its body field are asserted non-null, so a missing one throws.
        return InterpalsHTMLParser.parseChat(HtmlBody(t.body()!!.body!!))
    }
}
