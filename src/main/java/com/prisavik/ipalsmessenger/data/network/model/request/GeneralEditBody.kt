/*
 * Holds a SessionBody with general edit fields; day, month, year, sex and username are required,
 * while every other field is nullable.
 */
package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

@Keep
data class GeneralEditBody(
    val sessionBody: SessionBody,
    val cityId: Int?,
    val homeCityId: Int?,
    val cityNames: List<String>?,
    val day: Int,
    val month: Int,
    val year: Int,
    val education: String?,
    val educationLevel: Int?,
    val learningLanguageLevels: List<Int>?,
    val learningLanguages: List<String>?,
    val knownLanguageLevels: List<Int>?,
    val knownLanguages: List<String>?,
    val lookingFor: List<String>?,
    val name: String?,
    val occupation: String?,
    val relationShip: Int?,
    val sex: String,
    val username: String
)
