/*
 * Bundles a SessionBody with a single id string in one immutable value.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class TargetId(
    val sessionBody: SessionBody,
    val id: String
)
