/*
 * Wraps user info with a mutable id, defaulting to null, and a nullable request flag.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class Friend(var id: Int? = null, val userInfo: GenericUserInfo, var request: Boolean?)
