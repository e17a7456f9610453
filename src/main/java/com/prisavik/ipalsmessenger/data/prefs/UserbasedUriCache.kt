/*
 * Wraps the mutable list that Prefs serializes as JSON for per-user notification settings.
 */
package com.prisavik.ipalsmessenger.data.prefs

import androidx.annotation.Keep

@Keep
data class UserbasedUriCache(
    val cache: ArrayList<UserbasedUri> = ArrayList()
)
