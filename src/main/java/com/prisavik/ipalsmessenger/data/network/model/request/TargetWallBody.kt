/*
 * Pairs a SessionBody and uid with an Int page, whose range nothing here limits.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class TargetWallBody(
    val sessionBody: SessionBody,
    val uid: String,
    val page: Int
)
