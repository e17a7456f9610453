/*
 * Describes a user's general profile for editing, with pickable fields like sex, education and
 * lookingFor arriving as NameValueTuple lists.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

/**
 * Only username, birthday and sex are declared non-null; every other field may be absent.
 */
@Keep
data class GeneralEditInfo(
    val username: String,
    val name: String?,
    val birthday: String,
    val sex: List<NameValueTuple>,
    val currentLocation: String?,
    val homeLocation: String?,
    val spokenLanguages: List<Language>?,
    val learningLanguages: List<Language>?,
    val lookingFor: List<NameValueTuple>?,
    val education: List<NameValueTuple>?,
    val educationLocation: String?,
    val occupation: String?,
    val relationShipStatus: List<NameValueTuple>?
)
