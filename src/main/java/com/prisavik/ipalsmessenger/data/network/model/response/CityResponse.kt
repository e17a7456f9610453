/*
 * Pairs an input phrase with a list of City items.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class CityResponse(val inputPhrase: String, val items: List<City>)
