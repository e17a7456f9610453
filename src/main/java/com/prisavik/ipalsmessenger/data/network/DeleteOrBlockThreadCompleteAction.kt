/*
 * Calls the callback's onCompleted when the delete-or-block stream finishes, doing nothing else.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

internal class DeleteOrBlockThreadCompleteAction(private val callback: RequestCallback<Any>) : Action{
    override fun run() {
        callback.onCompleted()
    }
}
