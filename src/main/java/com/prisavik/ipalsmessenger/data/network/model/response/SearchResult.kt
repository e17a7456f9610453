/*
 * Pairs a GenericUserInfo with three optional strings: info text, last-online and joined-on
 * values.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class SearchResult(
    val userInfo: GenericUserInfo,

    val infoText: String?,
    val lastOnline: String?,
    val joinedOn: String?
)
