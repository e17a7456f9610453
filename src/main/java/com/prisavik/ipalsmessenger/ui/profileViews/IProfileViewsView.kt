/*
 * View callbacks for profile-views results: one for a non-empty list, one for the empty or failed
 * case.
 */
package com.prisavik.ipalsmessenger.ui.profileViews

import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

interface IProfileViewsView : IBaseView {
    fun onProfileViewsEmpty()
    fun onProfileViewsLoaded(data: List<ProfileView>)
}
