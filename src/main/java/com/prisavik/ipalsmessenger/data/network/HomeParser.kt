/*
 * Turns a raw HTTP reply into a parsed logged-in user by reading the whole body as text, wrapping
 * it in HtmlBody and passing it to InterpalsHTMLParser.parseHome.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

object HomeParser: Function<Response<ResponseBody>, ApiResponse<LoggedInUser>> {
    override fun apply(it: Response<ResponseBody>): ApiResponse<LoggedInUser> {
        // The status code is not checked, and a null body throws at the non-null assertion.
        return InterpalsHTMLParser.parseHome(HtmlBody(it.body()!!.string()))
    }

}
