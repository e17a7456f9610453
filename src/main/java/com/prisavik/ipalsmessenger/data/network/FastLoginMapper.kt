/*
 * Maps the fast-login HTML response to a parsed user via InterpalsHTMLParser.parseHome, first
 * flagging a 302 status as an error so the error consumer knows a message was already sent.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import retrofit2.Response

internal class FastLoginMapper(
    private val callback: RequestCallback<LoggedInUser>,
    private val hasError: Ref.BooleanRef
) : Function<Response<ResponseBody>, ApiResponse<LoggedInUser>> {

    @Throws(Exception::class)
    override fun apply(response: Response<ResponseBody>): ApiResponse<LoggedInUser> {
        // A 302 does not stop parsing; the body is still read below after onError is called.
        if (response.code() == 302) {
            callback.onError(App.appInstance.getString(R.string.trying_to_log_in))
            hasError.element = true
        }

        // The !! throws if the body is null; when a 302 has already set the flag,
        // FastLoginErrorConsumer then only logs instead of sending a second message.
        return InterpalsHTMLParser.parseHome(HtmlBody(response.body()!!.string()))
    }
}
