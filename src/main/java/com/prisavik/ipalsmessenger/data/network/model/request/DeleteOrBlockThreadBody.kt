/*
 * Bundles the session, a thread id and the BlockUser integer.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class DeleteOrBlockThreadBody(
    val sessionBody: SessionBody,
    val ThreadId: String,
    val BlockUser: Int
)
