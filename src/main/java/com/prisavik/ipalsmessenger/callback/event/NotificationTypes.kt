/*
 * Lists the notification kinds the app tells apart, one constant per kind.
 */
package com.prisavik.ipalsmessenger.callback.event

import androidx.annotation.Keep

@Keep
enum class NotificationTypes(nameOfType: String) {
    THREAD_NEW_MESSAGE("THREAD_NEW_MESSAGE"),
    PHOTO_COMMENT("PHOTO_COMMENT"),
    FRIEND_REQUEST_MESSAGE("FRIEND_REQUEST_MESSAGE"),
    WALL_MESSAGE("WALL_MESSAGE"),
    COUNTER_UPDATE("COUNTER_UPDATE"),
    THREAD_SYNC_MESSAGE("THREAD_SYNC_MESSAGE"),
    SYNC_TOTAL_COUNTER("SYNC_TOTAL_COUNTER")
}
