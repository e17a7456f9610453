package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Function

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Parse the html for email address
 */
internal class EmailAddressParser : Function<Response<ResponseBody>, ApiResponse<String>> {
    /**
     * string() can throw IOException while reading the body; the annotation declares it for Java
     * callers.
     */
    @Throws(IOException::class)
    override fun apply(it: Response<ResponseBody>): ApiResponse<String> {
        // A redirect is reported to the callback as error "302", and nothing is parsed.
        if (it.code() == 302) return ApiResponse("302", false, null)

        // A null body throws here.
        return InterpalsHTMLParser.parseEmail(HtmlBody(it.body()!!.string()))
    }

}
