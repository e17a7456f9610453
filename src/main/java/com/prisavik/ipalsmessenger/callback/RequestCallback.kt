/*
 * Request outcome callbacks; with in T, a callback for a supertype serves subtype requests.
 */
package com.prisavik.ipalsmessenger.callback

interface RequestCallback<in T> {
    fun onSuccess(data: T?, message: String)
    fun onError(message: String)
    fun onCompleted()
}
