/*
 * Carries a websocket URL and an optional, nullable developer username.
 */
package com.prisavik.ipalsmessenger.data.network.model.response

import androidx.annotation.Keep

@Keep
data class Constants(val websocketUrl: String, val developerUsername: String?)
