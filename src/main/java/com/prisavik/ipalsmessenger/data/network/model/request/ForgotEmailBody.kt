package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

/**
 * Used to send a reset request.
 * [email] the email address to send reset request to
 */
@Keep
data class ForgotEmailBody(
    val email: String,
)
