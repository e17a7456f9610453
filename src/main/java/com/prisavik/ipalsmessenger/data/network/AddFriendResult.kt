/*
 * Turns the Boolean from AddFriendResponseCheck into a localized message: true reports that the
 * friend request was sent, and false reports that the user can't be added.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback

import io.reactivex.functions.Consumer

internal class AddFriendResult(private val callback: RequestCallback<Any>): Consumer<Boolean> {
    override fun accept(b: Boolean) {
        if (b) {
            callback.onSuccess(null, App.appInstance.getString(R.string.sent_friend_request))
        } else {
            callback.onError(App.appInstance.getString(R.string.cant_add_user))
        }
    }
}
