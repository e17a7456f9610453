/*
 * Holds the same fields as TargetPhotoBody plus coverId and description strings, all required and
 * non-null.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class TargetPhotoEditBody(
    val sessionBody: SessionBody,
    val uid: String,
    val aid: String,
    val pid: String,
    val coverId: String,
    val description: String
)
