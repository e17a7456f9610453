/*
 * Decides whether an add-friend request succeeded by looking for an HTML meta refresh that points
 * to the friends page. AddFriendResult then turns the Boolean into a message.
 */
package com.prisavik.ipalsmessenger.data.network

import org.jsoup.Jsoup

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import retrofit2.Response

internal object AddFriendResponseCheck : Function<Response<ResponseBody>, Boolean> {
    @Throws(Exception::class)
    override fun apply(it: Response<ResponseBody>): Boolean {
        return if (it.body() != null) {
            val htmlString = it.body()!!.string()
            val doc = Jsoup.parse(htmlString)
            doc.select("meta[http-equiv=refresh]").firstOrNull()?.let { node ->
                val refreshHeader = node.attr("content")
                // For content such as 0;url=/app/friends the result is true. A missing meta tag
                // gives false, and an absent body gives true.
                refreshHeader.contains("/app/friends")
            } ?: false
        } else {
            true
        }
    }
}
