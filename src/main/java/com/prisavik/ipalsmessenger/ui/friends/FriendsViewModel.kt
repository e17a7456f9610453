/*
 * Starts the friends request for the activity and exposes a friends LiveData that the activity
 * observes. Request disposables are collected in the base class's compositeDisposable.
 */
package com.prisavik.ipalsmessenger.ui.friends

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.Friend
import com.prisavik.ipalsmessenger.ui.base.BaseViewModel

class FriendsViewModel(app: App) : BaseViewModel(app) {

    var friends: LiveData<List<Friend>> = MutableLiveData<List<Friend>>()

    /**
     * The request receives only the caller's callback. The returned value is the same friends
     * LiveData object every time.
     */
    fun initLiveData(callback: RequestCallback<List<Friend>>): LiveData<List<Friend>> {
        // The disposable is kept so BaseViewModel can dispose it.
        compositeDisposable.add(RequestHelper.loadFriends(callback))
        return friends
    }
}
