/*
 * Defaults filter to "all" and page to 1; both also accept null.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class FetchMessagesBody(
    val sessionBody: SessionBody,
    val filter: String? = "all",
    val page: Int? = 1
)
