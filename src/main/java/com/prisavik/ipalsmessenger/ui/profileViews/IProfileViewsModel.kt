/*
 * Data source for the profile-views list: one argument-free fetch that reports its result or error
 * through a callback.
 */
package com.prisavik.ipalsmessenger.ui.profileViews

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

interface IProfileViewsModel : IBaseModel {
    fun fetchProfileViews(callback: RequestCallback<List<ProfileView>>)
}
