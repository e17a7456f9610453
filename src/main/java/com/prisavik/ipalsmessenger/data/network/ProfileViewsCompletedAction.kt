/*
 * Passes completion of the profile-views stream to the callback's onCompleted and does nothing
 * else.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.callback.RequestCallback
import io.reactivex.functions.Action

class ProfileViewsCompletedAction(private val callback: RequestCallback<*>) :
    Action {
    override fun run() {
        callback.onCompleted()
    }
}
