package com.prisavik.ipalsmessenger.ui.profile.wall

import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

/**
 * Presenter of view layer in app's mvp architectural pattern
 * that acts as the middleman between models and views.
 */
interface IWallPresenter : IBasePresenter<IWallView> {

    /**
     * @param uid is users id.
     * @param page is current page.
     * @param withAnim tells whether should show progress.
     *
     * Fetches users wall posts from API.
     */
    fun requestWallPosts(uid : String, page : Int, withAnim : Boolean)

    /**
     * @param wallPostId is wall post id to remove.
     * @param pos is position inside of recyclerview's data-set.
     *
     * Sends wall post removal request to the API.
     */
    fun removeWallPost(wallPostId : String, pos : Int)

}
