/*
 * Declares the data operations behind the profile screen: relationship actions keyed by user id, a
 * profile lookup by username, and a status update. Each reports back through a RequestCallback
 * instead of returning a value.
 */
package com.prisavik.ipalsmessenger.ui.profile

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

interface IProfileModel : IBaseModel {
    fun addFriend(uid: String, callback: RequestCallback<Any>)
    fun block(uid: String, callback: RequestCallback<Any>)
    fun bookmark(uid: String, callback: RequestCallback<Any>)
    /**
     * This is the only action typed to String; the presenter treats the returned data as a chat
     * thread id.
     */
    fun chat(uid: String, callback: RequestCallback<String>)
    fun loadProfile(username: String, callback: RequestCallback<Profile>)
    fun unblock(uid: String, callback: RequestCallback<Any>)
    fun unbookmark(uid: String, callback: RequestCallback<Any>)
    fun unfriend(uid: String, callback: RequestCallback<Any>)
    fun updateStatus(statusMessage: String, callback: RequestCallback<Any>)
}
