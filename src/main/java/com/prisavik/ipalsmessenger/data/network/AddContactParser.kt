/*
 * Runs as the map step of the add-contact stream. It reports a server-side error message and
 * records it in the shared BooleanRef, then parses the HTML body into a messages page for
 * AddContactSuccess. AddContactSuccess and AddContactError read the same flag, so the callback
 * gets only one error.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.InterpalsRequestResponse
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage

import io.reactivex.functions.Function

import kotlin.jvm.internal.Ref

import retrofit2.Response

internal class AddContactParser(private val callback: RequestCallback<*>, private val errorReported: Ref.BooleanRef):
        Function<Response<InterpalsRequestResponse>, ApiResponse<MessagesPage>> {
    override fun apply(it: Response<InterpalsRequestResponse>): ApiResponse<MessagesPage> {
        if(it.body()?.error != null){
            callback.onError(it.body()!!.error!!)
            errorReported.element = true
        }
        return InterpalsHTMLParser.parseMessages(HtmlBody(it.body()!!.body!!))
    }
}
