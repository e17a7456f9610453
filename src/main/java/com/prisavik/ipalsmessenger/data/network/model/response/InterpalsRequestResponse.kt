/*
 * Wraps a request's outcome as an optional body, success code and error.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class InterpalsRequestResponse(
    val body: String?,
    val success: Int?,
    val error: String?
)
