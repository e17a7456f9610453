package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep
import com.prisavik.ipalsmessenger.data.network.model.request.SessionBody

/**
 * Every parameter has a default, so Gson builds it through the no-argument constructor and
 * fields missing from stored JSON keep these values.
 */
@Keep
data class LoggedInUser(
    val username: String = "",
    val picture: String? = null,
    var sessionBody: SessionBody = SessionBody(),
    val uid: String = "",
    val needVerification: Boolean? = null,
    val newCounts: NewCounts = NewCounts(),
    val gender: String? = null
)
