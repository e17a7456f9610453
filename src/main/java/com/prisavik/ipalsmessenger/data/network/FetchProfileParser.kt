package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlAndExtraStringBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Profile

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Custom Rx Function for parsing the response and
 * passing it as an ApiResponse<Profile> to the consumers
 */
class FetchProfileParser(private val username: String) : Function<Response<ResponseBody>, ApiResponse<Profile>> {
    /**
     * This is a class, not a shared object like the other parsers, because each instance carries
     * one request's extra string. A null body throws.
     */
    override fun apply(it: Response<ResponseBody>): ApiResponse<Profile> {
        return InterpalsHTMLParser.parseProfile(HtmlAndExtraStringBody(it.body()!!.string(), username))
    }

}
