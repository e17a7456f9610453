/*
 * Turns a raw Retrofit response into a bookmarks result by reading the whole body as text and
 * passing it, wrapped in HtmlBody, to the HTML parser.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Parse the html
 */
internal object BookmarksParser : Function<Response<ResponseBody>, ApiResponse<List<Bookmark>>> {
    override fun apply(response: Response<ResponseBody>): ApiResponse<List<Bookmark>> {

        // The body can be read only once; a null body fails the !! check, and RxJava delivers that
        // exception as a stream error, not as a result.
        return InterpalsHTMLParser.parseBookmarks(HtmlBody(response.body()!!.string()))
    }
}
