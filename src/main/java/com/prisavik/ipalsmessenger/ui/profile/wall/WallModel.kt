package com.prisavik.ipalsmessenger.ui.profile.wall

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

class WallModel : BaseModel(), IWallModel {

    /**
     * Loads one page of wall posts for uid. The request is added to the compositeDisposable kept by
     * BaseModel.
     */
    override fun fetchWall(uid: String, page: Int, callback: RequestCallback<List<UserComment>>) {
        compositeDisposable.add(RequestHelper.loadWallPosts(uid, page,callback))
    }

    override fun removeWallPost(wpId: String, callback: RequestCallback<Any>) {
        compositeDisposable.add(RequestHelper.removeWallPost(wpId, callback))
    }
}
