/*
 * Holds the CSRF token and cookies that other request bodies embed; both default to empty.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep
import com.prisavik.ipalsmessenger.data.network.model.response.Cookie

@Keep
data class SessionBody(
    val csrf: String = "",
    val cookies: List<Cookie> = ArrayList()
)
