/*
 * Signals completion of the filtered-users stream by calling the callback's onCompleted, with no
 * value.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Action

internal class FilterUsersCompleteAction(private val callback: RequestCallback<*>) : Action {
    override fun run() {
        callback.onCompleted()
    }
}
