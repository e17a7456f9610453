package com.prisavik.ipalsmessenger.ui.profileViews

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

class ProfileViewsModel : BaseModel(), IProfileViewsModel {

    override fun fetchProfileViews(callback: RequestCallback<List<ProfileView>>) {
        // The request is added to the compositeDisposable kept by BaseModel, alongside other pending
        // requests.
        compositeDisposable.add(RequestHelper.loadProfileViews(callback))
    }

}
