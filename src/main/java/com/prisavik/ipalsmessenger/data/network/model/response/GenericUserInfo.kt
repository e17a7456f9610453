/*
 * Summarises one user with picture, flag, age, sex, location and online state, all nullable.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class GenericUserInfo(
    val picture: String?,
    val flag: String?,
    val username: String?,
    val age: String?,
    val sex: String?,
    val location: String?,
    val online: Boolean?,
    val uid: String?
)
