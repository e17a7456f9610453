/*
 * Holds one language level as a non-null name and value pair.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class LanguageLevel(val name: String, val value: String)
