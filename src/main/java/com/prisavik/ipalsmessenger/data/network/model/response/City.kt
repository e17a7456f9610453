/*
 * Holds a city's id, name and icon, with @Keep guarding against shrinking.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class City(val id: String, val name: String, val icon: String)
