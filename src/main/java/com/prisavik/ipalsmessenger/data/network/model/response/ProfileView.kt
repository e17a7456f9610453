/*
 * Pairs nullable user info with a date; equality and hashing use only the username.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class ProfileView(
    val userInfo: GenericUserInfo?,
    val date: String?
) {

    /**
     * Only username counts, not date.
     */
    override fun equals(other: Any?): Boolean {
        // A missing userInfo or username counts as equal to another missing one.
        return other is ProfileView && userInfo?.username == other.userInfo?.username
    }

    override fun hashCode(): Int {
        // A null username hashes to 0, consistent with equals.
        return userInfo?.username.hashCode()
    }
}
