/*
 * Parses the forgot-password reply by pairing the response body text with the email given at
 * construction and passing both to the HTML parser.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlAndExtraStringBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Parse the html
 */
internal class ForgotPasswordParser(private val email: String) : Function<Response<ResponseBody>, ApiResponse<Any>> {
    override fun apply(it: Response<ResponseBody>): ApiResponse<Any> {

        // The email goes to the parser along with the HTML. A null body fails the !! check and
        // ends the stream with an error.
        return InterpalsHTMLParser.parseForgotHtml(HtmlAndExtraStringBody(it.body()!!.string(), email))
    }
}
