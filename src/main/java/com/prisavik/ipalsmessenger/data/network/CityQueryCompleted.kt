/*
 * Forwards normal completion of the city-query stream to a callback of any element type.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class CityQueryCompleted(private val callback: RequestCallback<*>): Action {
    override fun run() {
        callback.onCompleted()
    }
}
