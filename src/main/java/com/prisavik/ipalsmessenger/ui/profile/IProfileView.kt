/*
 * Callbacks through which the presenter hands results to the profile screen. Most success
 * callbacks carry the server's message, and profile loading has separate success and failure
 * paths.
 */
package com.prisavik.ipalsmessenger.ui.profile

import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

interface IProfileView : IBaseView {
    fun onAddedFriend(message: String)
    fun onBlocked(message: String)
    fun onBookmarked(message: String)
    fun onProfileLoadFailed(error: String)
    fun onProfileLoaded(data: Profile)
    /**
     * Takes no argument, so the server's message is not passed on after a status update.
     */
    fun onStatusMessageUpdated()
    fun onThreadIdReceived(threadId: String)
    fun onUnblocked(message: String)
    fun onUnbookmarked(message: String)
    fun onUnfriended(message: String)
}
