/*
 * Final step of the login chain: when the parsed account result holds a user, it adds session data
 * from the cookie jar and the csrf holder, then delivers the user to the callback.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.SessionBody
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Cookie
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class LoginSuccessConsumer(
    private val csrf: Ref.ObjectRef<String>,
    private val callback: RequestCallback<LoggedInUser>
) : Consumer<ApiResponse<LoggedInUser>> {

    override fun accept(response: ApiResponse<LoggedInUser>) {
        // When data is null, neither onSuccess nor onError is called here.
        if (response.data != null) {
            // A new list is built, so the session holds its own name/value Cookie objects instead
            // of the jar's entries.
            val cookies: MutableList<Cookie> = mutableListOf()
            // The cookie jar's current cookies, as name/value pairs, and the token in the csrf holder are
            // attached to the user before onSuccess.
            RestClient.interpalsCookieJar._cookies.forEach {
                cookies.add(Cookie(it.name(), it.value()))
            }

            response.data!!.sessionBody =
                SessionBody(
                    csrf.element,
                    cookies
                )
            // The message from the parsed result is passed on unchanged.
            callback.onSuccess(response.data!!, response.message)
        }
    }
}
