/*
 * Turns a raw wall reply into a list of UserComment by reading the full body as text, wrapping it
 * in HtmlBody and passing it to InterpalsHTMLParser.parseWall.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response

object WallPostsParser: Function<Response<ResponseBody>, ApiResponse<List<UserComment>>> {
    override fun apply(it: Response<ResponseBody>): ApiResponse<List<UserComment>> {
        // The status code is not checked, and a null body throws at the non-null assertion.
        return InterpalsHTMLParser.parseWall(HtmlBody(it.body()!!.string()))
    }

}
