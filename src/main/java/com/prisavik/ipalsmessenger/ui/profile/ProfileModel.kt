/*
 * Implements IProfileModel by forwarding each call to the matching RequestHelper request and
 * adding the returned disposable to the base model's compositeDisposable. Nothing is cached, so
 * every outcome flows straight to the callback the presenter supplied.
 */
package com.prisavik.ipalsmessenger.ui.profile

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

/**
 * Holds no state of its own beyond the inherited compositeDisposable, which gains one entry per
 * call.
 */
class ProfileModel : BaseModel(), IProfileModel {
    override fun addFriend(uid: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.addFriend(uid, callback))
    }

    override fun block(uid: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.block(uid, callback))
    }

    override fun bookmark(uid: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.bookmark(uid, callback))
    }

    override fun chat(uid: String, callback: RequestCallback<String>) {
        compositeDisposable.add(RequestHelper.chat(uid, callback))
    }

    /**
     * The username arrives here already lower-cased by ProfilePresenter.requestProfile.
     */
    override fun loadProfile(username: String, callback: RequestCallback<Profile>) {
        compositeDisposable.add(RequestHelper.fetchProfile(username, callback))
    }

    override fun unblock(uid: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.unblock(uid, callback))
    }

    override fun unbookmark(uid: String, callback: RequestCallback<Any>) {
        // The un- operations map to differently named helpers: unbookmark calls removeBookmark,
        // and unfriend below calls removeFriend.
        compositeDisposable.add(RequestHelper.removeBookmark(uid, callback))
    }

    override fun unfriend(uid: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.removeFriend(uid, callback))
    }

    override fun updateStatus(statusMessage: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.updateStatus(statusMessage, callback))
    }
}
