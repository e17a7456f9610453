/*
 * Connects the wall screen's view to WallModel. Each request goes to dataSource with an anonymous
 * RequestCallback whose methods turn the outcome into view calls. Fetching shows a loading
 * indicator first only when asked, and onCompleted hides it. Empty, null and failed fetches all
 * end in onWallPostsEmpty, so the view has one path for showing no posts.
 */
package com.prisavik.ipalsmessenger.ui.profile.wall

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

class WallPresenter : BasePresenter<IWallView, IWallModel>(), IWallPresenter {

    override var dataSource: IWallModel = WallModel()

    /**
     * position is not sent with the request; it is kept only for the success callback so the view
     * can drop the item at that index.
     */
    override fun removeWallPost(wallPostId: String, position: Int) {
        dataSource.removeWallPost(wallPostId, object : RequestCallback<Any> {
            override fun onCompleted() {
                view.hideLoading()
            }

            override fun onError(message: String) {
                view.makeSnackbar(message)
            }

            override fun onSuccess(data: Any?, message: String) {
                view.onWallPostRemovedOrFlagged(position)
            }

        })
    }

    /**
     * withAnim only decides whether showLoading is called first; hideLoading is called from
     * onCompleted whether or not it was.
     */
    override fun requestWallPosts(uid: String, page: Int, withAnim: Boolean) {
        if (withAnim) view.showLoading()
        dataSource.fetchWall(uid, page, object : RequestCallback<List<UserComment>> {
            override fun onCompleted() {
                view.hideLoading()
            }

            // A failed fetch is shown both as the empty state and as a snackbar carrying the error
            // message.
            override fun onError(message: String) {
                view.onWallPostsEmpty()
                view.makeSnackbar(message)
            }

            override fun onSuccess(data: List<UserComment>?, message: String) {
                if (!data.isNullOrEmpty()) {
                    view.onWallPostsFetched(data)
                } else {
                    view.onWallPostsEmpty()
                }
            }
        })
    }
}
