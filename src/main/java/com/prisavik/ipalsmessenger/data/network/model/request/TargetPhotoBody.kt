/*
 * Carries a SessionBody plus uid, aid and pid strings, all required and non-null.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class TargetPhotoBody(
    val sessionBody: SessionBody,
    val uid: String,
    val aid: String,
    val pid: String
)
