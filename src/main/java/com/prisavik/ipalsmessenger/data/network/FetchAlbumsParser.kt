/*
 * Turns an albums page response into ApiResponse<AlbumsPage>: the whole body is read as text,
 * wrapped in HtmlBody and parsed by InterpalsHTMLParser.parseAlbums.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Rx Function for parsing the result from albums request and convert it to ApiResponse<AlbumsPage>
 */
object FetchAlbumsParser : Function<Response<ResponseBody>, ApiResponse<AlbumsPage>> {

    override fun apply(it: Response<ResponseBody>): ApiResponse<AlbumsPage> {
        // A null body throws at the !!; string() reads the body once and consumes it, so it cannot
        // be read again here.
        return InterpalsHTMLParser.parseAlbums(HtmlBody(it.body()!!.string()))
    }

}
