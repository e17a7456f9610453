/*
 * Notifies when a touch gesture presses down and when it lifts.
 */
package com.prisavik.ipalsmessenger.callback

interface ScrollableGestureListener {
    fun onActionDown()
    fun onActionUp()
}
