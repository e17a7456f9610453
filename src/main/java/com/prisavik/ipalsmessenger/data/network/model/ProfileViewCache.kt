/*
 * Groups profile views in one mutable list, empty unless given.
 */
package com.prisavik.ipalsmessenger.data.network.model

import androidx.annotation.Keep
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView

@Keep
data class ProfileViewCache(
    val views: ArrayList<ProfileView> = ArrayList()
)
