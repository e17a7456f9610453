/*
 * Bundles the session with every search filter in one request body; each filter is mutable and has
 * a default, so a caller can keep one instance and change the page or filters between requests.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class SearchBody(
    val sessionBody: SessionBody,
    var mode: String = "init",
    var page: Int = 0,
    var sort: String = "last_login",
    var age1: Int = 0,
    var age2: Int = 0,
    var sex: ArrayList<String> = ArrayList(),
    var photoOnly: Boolean = false,
    var onlineOnly: Boolean = false,
    var city: Int = 0,
    var cityString: String = "",
    var countries: ArrayList<String> = ArrayList(),
    var continents: ArrayList<String> = ArrayList(),
    var languages: ArrayList<String> = ArrayList(),
    var lookingFor: ArrayList<String> = ArrayList(),
    var keywords: String? = null,
    var username: String? = null,
    var nativeOnly: Boolean = false,
    var learningKnown: Boolean = false
)
