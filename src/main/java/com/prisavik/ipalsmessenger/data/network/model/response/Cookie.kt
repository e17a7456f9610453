/*
 * Holds a single cookie as a key and value string pair.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class Cookie(val key: String, val value: String)
