/*
 * Signals completion of the usage-increase stream by calling the callback's onCompleted, with no
 * value.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class IncreaseUsageCompleteAction(private val callback: RequestCallback<Any>) : Action {
    override fun run() {
        callback.onCompleted()
    }
}
