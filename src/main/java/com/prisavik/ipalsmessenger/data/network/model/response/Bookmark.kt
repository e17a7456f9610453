/*
 * Links a bookmark id to its user's info; either may be null.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class Bookmark(val userInfo: GenericUserInfo?, val bookmarkId: String?)
