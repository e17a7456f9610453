/*
 * Holds a photo's description, empty by default when none is given.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class PhotoEdit(
    val description: String = "",
)
