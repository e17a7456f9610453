/*
 * Holds one language entry of a profile, with non-null flag, name and level strings.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class ProfileLanguage(
    val flag: String,
    val name: String,
    val level: String
)
