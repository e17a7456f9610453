/*
 * Sender details for an event; all fields nullable, avatar nested as Avatar.
 */
package com.prisavik.ipalsmessenger.callback.event

import androidx.annotation.Keep

@Keep
data class Sender(
    val age: Int?,
    val name: String?,
    val username: String?,
    val avatar: Avatar?
)
