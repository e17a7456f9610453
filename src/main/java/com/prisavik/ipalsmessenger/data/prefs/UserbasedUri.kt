/*
 * Holds one user's custom notification sound and mute flag, kept inside the per-user cache that
 * Prefs stores as JSON.
 */
package com.prisavik.ipalsmessenger.data.prefs

import androidx.annotation.Keep

@Keep
data class UserbasedUri(val muted: Boolean = false, val uri: String? = null, val username: String) {

    // Entries are identified by username only
    override fun equals(other: Any?): Boolean {
        // This comparison is case-sensitive, unlike the case-insensitive lookups in Prefs.
        return other is UserbasedUri && username == other.username
    }

    override fun hashCode(): Int {
        return username.hashCode()
    }
}
