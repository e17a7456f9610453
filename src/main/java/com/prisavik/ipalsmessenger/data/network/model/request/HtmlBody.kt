/*
 * Wraps a single non-null html string as a request value.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class HtmlBody(val html: String)
