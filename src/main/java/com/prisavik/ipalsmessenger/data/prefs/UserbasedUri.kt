package com.prisavik.ipalsmessenger.data.prefs

import androidx.annotation.Keep

@Keep
data class UserbasedUri constructor(val muted: Boolean = false, val uri: String? = null, val username: String) {

    // Entries are identified by username only
    override fun equals(other: Any?): Boolean {
        return username == (other ?: throw NullPointerException("null cannot be cast to non-null type com.prisavik.ipalsmessenger.data.prefs.UserbasedUri")).run {
            (this as UserbasedUri).username
        }
    }

    override fun hashCode(): Int {
        return username.hashCode()
    }
}
