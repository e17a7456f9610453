/*
 * Carries one user's profile data: a required GenericUserInfo plus nullable text fields, language
 * lists, and friend, blocked and bookmarked flags.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

/**
 * Every field except userInfo is nullable, so an absent value is null and readers must handle it;
 * the data class equality compares all fields.
 */
@Keep
data class Profile(
    val userInfo: GenericUserInfo,

    val name: String?,
    val homeLocation: String?,
    val homeFlag: String?,
    val lastOnline: String?,
    val status: String?,
    val statusUpdateDate: String?,
    val lookingFor: List<String>?,
    val speaking: List<ProfileLanguage>?,
    val learning: List<ProfileLanguage>?,
    val education: String?,
    val occupation: String?,
    val relationshipStatus: String?,
    val htmlContent: String?,
    val mapInfo: String?,
    val notesCount: String?,
    val joinedOnAndLastUpdated: String?,
    val restrictions: String?,
    val contactRestriction: String?,
    val friend: Boolean?,
    val blocked: Boolean?,
    val bookmarked: Boolean?
)
