package com.prisavik.ipalsmessenger.ui.profile.wall

import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

/**
 * View component that displays front end in app's mvp architectural pattern.
 */
interface IWallView : IBaseView {

    /**
     * @param pos is position of comment to remove or flag upon.
     *
     * Used when wall post is successfully removed.
     */
    fun onWallPostRemovedOrFlagged(pos : Int)

    /**
     * Show empty layout when no wall posts are provided.
     */
    fun onWallPostsEmpty()

    /**
     * @param data is users wall posts.
     *
     * Used to display users wall posts.
     */
    fun onWallPostsFetched(data : List<UserComment>)

}
