/*
 * Pairs a language's name and value with its LanguageLevel.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class Language(val name: String, val value: String, val level: LanguageLevel)
