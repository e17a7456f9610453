/*
 * Holds a non-null username and password for a login request.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class LoginBody(val username: String, val password: String)
