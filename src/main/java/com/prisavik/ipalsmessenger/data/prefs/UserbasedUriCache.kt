package com.prisavik.ipalsmessenger.data.prefs

import androidx.annotation.Keep

@Keep
data class UserbasedUriCache constructor(
    val cache: ArrayList<UserbasedUri> = ArrayList()
)
