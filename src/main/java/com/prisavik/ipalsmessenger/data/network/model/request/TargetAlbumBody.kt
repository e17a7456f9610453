/*
 * Bundles a SessionBody with aid and uid strings in one immutable value.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class TargetAlbumBody(
    val sessionBody: SessionBody,
    val aid: String,
    val uid: String
)
