/*
 * Presenter contract for the profile-views screen: a single request taking a withAnim flag.
 */
package com.prisavik.ipalsmessenger.ui.profileViews

import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

interface IProfileViewsPresenter : IBasePresenter<IProfileViewsView> {
    fun requestProfileViews(withAnim: Boolean)
}
