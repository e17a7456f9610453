package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

/**
 * Targets a user by username rather than id.
 */
@Keep
data class TargetUsernameBody(
    val sessionBody: SessionBody,
    val username: String
)
