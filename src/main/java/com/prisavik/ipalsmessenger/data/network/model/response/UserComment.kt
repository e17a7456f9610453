/*
 * Pairs a required comment string with a GenericUserInfo, plus nullable id and date strings.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class UserComment(
    val userInfo: GenericUserInfo,

    val id: String?,
    val comment: String,
    val date: String?
)
