/*
 * Pairs a page's albums with its view-permission options; either list may be null.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class AlbumsPage(
    val albums: List<Album>?,
    val viewPermissions: List<NameValueTuple>?
)
