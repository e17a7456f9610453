/*
 * Event payload; every field is nullable, so readers must handle absent values.
 */
package com.prisavik.ipalsmessenger.callback.event

import androidx.annotation.Keep

@Keep
data class Data(
    val thread_id: String?,
    val message: String?,
    val id: String?,
    val value: Int?
)
