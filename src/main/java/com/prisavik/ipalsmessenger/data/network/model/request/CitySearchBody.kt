package com.prisavik.ipalsmessenger.data.network.model.request

import androidx.annotation.Keep

/**
 * Used to search for cities
 * [query] text to search for
 */
@Keep
data class CitySearchBody(
        val sessionBody: SessionBody,
        val query: String,
)
