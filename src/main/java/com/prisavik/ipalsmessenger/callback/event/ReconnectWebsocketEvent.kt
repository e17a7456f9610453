/*
 * Empty marker class whose type alone signals the event, with no data.
 */
package com.prisavik.ipalsmessenger.callback.event

import androidx.annotation.Keep

@Keep
class ReconnectWebsocketEvent
