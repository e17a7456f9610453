/*
 * Map step of the chat-redirect stream that stores the thread id from a 301 Location header in a
 * shared ObjectRef, which ChatRedirectResult reads later.
 */
package com.prisavik.ipalsmessenger.data.network

import io.reactivex.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.ResponseBody

import retrofit2.Response

internal class ChatRedirectCapture(private val threadId: Ref.ObjectRef<String>):
        Function<Response<ResponseBody>, Unit> {
    @Throws(Exception::class)
    override fun apply(it: Response<ResponseBody>) {
        if(it.code() == 301 && it.headers()["Location"] != null){
            // For Location pm.php?thread_id=42 the stored id is 42. Other statuses leave the
            // reference unchanged.
            threadId.element = it.headers()["Location"]!!.replace("pm.php?thread_id=", "")
        }
    }
}
