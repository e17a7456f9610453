/*
 * Pairs a fixed html string with an extraString that can be reassigned later.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class HtmlAndExtraStringBody(
    val html: String, var extraString: String
)
