/*
 * Holds a name and value pair, with an optional label and checked flag.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class NameValueTuple(
    val name: String,
    val value: String,
    val label: String? = null,
    val checked: Boolean? = null
)
