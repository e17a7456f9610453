/*
 * Wraps a typed payload with a non-null message and a nullable success flag.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class ApiResponse<T>(
    val message: String,
    val success:Boolean?,
    val data: T?,
)
