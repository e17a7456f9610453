/*
 * Connects the profile screen to ProfileModel. Each request method hands the data source an
 * anonymous RequestCallback that turns the outcome into one IProfileView call. The usual pattern
 * shows the server message on success and a snackbar on error. Profile loading instead routes
 * errors to onProfileLoadFailed, and a status update ignores errors entirely. No method uses
 * onCompleted.
 */
package com.prisavik.ipalsmessenger.ui.profile

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

class ProfilePresenter : BasePresenter<IProfileView, IProfileModel>(), IProfilePresenter {

    /**
     * Created eagerly as a concrete ProfileModel, so every presenter instance makes its requests
     * through its own model and disposable container.
     */
    override var dataSource: IProfileModel = ProfileModel()

    override fun requestAddFriend(uid: String) {
        dataSource.addFriend(uid, object : RequestCallback<Any> {
            // The server's message is forwarded as is; the data payload is not used for
            // relationship actions.
            override fun onSuccess(data: Any?, message: String) {
                view.onAddedFriend(message)
            }

            // Failures of the relationship actions only show a snackbar; the screen gets no
            // separate failure callback to roll back its state.
            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            // Left empty: completion carries no information this screen uses.
            override fun onCompleted() {

            }
        })
    }

    override fun requestBlockUser(uid: String) {
        dataSource.block(uid, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onBlocked(message)
            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onCompleted() {

            }
        })
    }

    override fun requestBookmarkUser(uid: String) {
        dataSource.bookmark(uid, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onBookmarked(message)
            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onCompleted() {

            }
        })
    }

    override fun requestChat(uid: String) {
        // Unlike the other actions, success hands the view the returned data, a thread id, rather
        // than the message.
        dataSource.chat(uid, object : RequestCallback<String> {
            override fun onSuccess(data: String?, message: String) {
                view.onThreadIdReceived(data!!)
            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onCompleted() {

            }
        })
    }

    override fun requestProfile(username: String) {
        dataSource.loadProfile(username.toLowerCase().replace("ı", "i"), object : RequestCallback<Profile> {
            override fun onSuccess(data: Profile?, message: String) {
                // A success without a body is reported as a failure, using the string resource
                // profile_could_not_be_loaded in place of the server message.
                if (data != null)
                    view.onProfileLoaded(data)
                else
                    view.onProfileLoadFailed(App.appInstance.getString(R.string.profile_could_not_be_loaded))
            }

            override fun onError(message: String) {
                // Errors go to onProfileLoadFailed instead of a snackbar, so the screen can handle
                // a missing profile itself.
                view.onProfileLoadFailed(message)
            }

            override fun onCompleted() {

            }
        })
    }

    override fun requestStatusUpdate(statusMessage: String) {
        dataSource.updateStatus(statusMessage, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onStatusMessageUpdated()
            }

            // A failed status update is dropped silently; the view hears only about success.
            override fun onError(message: String) {
                // ignore
            }

            override fun onCompleted() {
                // ignore
            }
        })
    }

    override fun requestUnblockUser(uid: String) {
        dataSource.unblock(uid, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                // Same pattern as adding a friend: message on success, snackbar on error.
                view.onUnblocked(message)
            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onCompleted() {

            }
        })
    }

    override fun requestUnbookmarkUser(uid: String) {
        dataSource.unbookmark(uid, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onUnbookmarked(message)
            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onCompleted() {

            }
        })
    }

    override fun requestUnfriend(uid: String) {
        dataSource.unfriend(uid, object : RequestCallback<Any> {
            override fun onSuccess(data: Any?, message: String) {
                view.onUnfriended(message)
            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onCompleted() {

            }
        })
    }
}
