package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Rx Function for parsing the result from the album edit request and convert it to ApiResponse<AlbumEdit>
 */
object FetchAlbumEditParser : Function<Response<ResponseBody>, ApiResponse<AlbumEdit>> {
    /**
     * A stateless object, so one instance serves every request. If Retrofit gives no body,
     * body()!! throws and the stream fails instead of parsing.
     */
    override fun apply(it: Response<ResponseBody>): ApiResponse<AlbumEdit> {
        // string() reads the whole body into memory and consumes it, so it cannot be read twice.
        return InterpalsHTMLParser.parseAlbumDetails(HtmlBody(it.body()!!.string()))
    }

}
