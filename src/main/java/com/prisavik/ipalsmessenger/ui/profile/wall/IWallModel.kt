package com.prisavik.ipalsmessenger.ui.profile.wall

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

/**
 * Model of app's mvp architectural pattern that
 * encapsulates app's business logic e.g. fetching and storing data etc.
 */
interface IWallModel : IBaseModel {

    /**
     * @param uid is users id.
     * @param page is current page.
     * @param callback calls API request callbacks.
     *
     * Fetches users wall from API.
     */
    fun fetchWall(uid : String, page : Int, callback: RequestCallback<List<UserComment>>)

    /**
     * @param wpId is wall post id.
     * @param callback calls API request callbacks.
     *
     * Deletes a wall post.
     */
    fun removeWallPost(wpId : String, callback: RequestCallback<Any>)

}
