/*
 * Avatar payload with one nullable thumbnail field; @Keep protects it from code shrinking.
 */
package com.prisavik.ipalsmessenger.callback.event

import androidx.annotation.Keep

@Keep
data class Avatar(
    val thumb_small: String?
)
