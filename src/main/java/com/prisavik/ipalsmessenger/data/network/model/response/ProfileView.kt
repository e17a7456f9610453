package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class ProfileView(
    val userInfo: GenericUserInfo?,
    val date: String?
) {

    /**
     * Only username counts, not date; userInfo and username must be non-null.
     */
    override fun equals(other: Any?): Boolean {
        return userInfo!!.username!! == (other as ProfileView).userInfo!!.username
    }

    override fun hashCode(): Int {
        return userInfo!!.username!!.hashCode()
    }
}
