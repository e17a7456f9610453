/*
 * Reads the album page body as a string and parses it with InterpalsHTMLParser.parseAlbum into a
 * list of photos; a null body makes !! throw, which RxJava routes to the stream's error handler.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

internal object FetchAlbumMapper : Function<Response<ResponseBody>, ApiResponse<List<AlbumPhoto>>> {
    @Throws(Exception::class)
    override fun apply(response: Response<ResponseBody>): ApiResponse<List<AlbumPhoto>> {
        return InterpalsHTMLParser.parseAlbum(HtmlBody(response.body()!!.string()))
    }
}
