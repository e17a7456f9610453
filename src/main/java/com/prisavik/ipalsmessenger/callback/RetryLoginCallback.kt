/*
 * Reports whether a retried login succeeded, carrying no data either way.
 */
package com.prisavik.ipalsmessenger.callback

interface RetryLoginCallback {
    fun success()
    fun error()
}
