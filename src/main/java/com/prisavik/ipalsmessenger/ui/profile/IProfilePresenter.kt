/*
 * Lists the actions a profile screen can ask for; each takes a user id, a username or status text,
 * and its outcome reaches IProfileView.
 */
package com.prisavik.ipalsmessenger.ui.profile

import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

interface IProfilePresenter : IBasePresenter<IProfileView> {
    fun requestAddFriend(uid: String)
    fun requestBlockUser(uid: String)
    fun requestBookmarkUser(uid: String)
    fun requestChat(uid: String)
    fun requestProfile(username: String)
    fun requestStatusUpdate(statusMessage: String)
    fun requestUnblockUser(uid: String)
    fun requestUnbookmarkUser(uid: String)
    fun requestUnfriend(uid: String)
}
