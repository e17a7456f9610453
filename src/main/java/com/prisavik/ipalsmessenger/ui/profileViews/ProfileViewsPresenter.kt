/*
 * Fetches the list of profile views through ProfileViewsModel and turns the callback outcome into
 * view calls. A loading indicator is shown first only when withAnim is true, and onCompleted hides
 * it. Errors and empty results both reach onProfileViewsEmpty, with errors also showing a snackbar
 * first.
 */
package com.prisavik.ipalsmessenger.ui.profileViews

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

class ProfileViewsPresenter : BasePresenter<IProfileViewsView, IProfileViewsModel>(),
    IProfileViewsPresenter {

    override var dataSource: IProfileViewsModel = ProfileViewsModel()

    override fun requestProfileViews(withAnim: Boolean) {
        if (withAnim) {
            view.showLoading()
        }
        dataSource.fetchProfileViews(object : RequestCallback<List<ProfileView>> {
            override fun onCompleted() {
                view.hideLoading()
            }

            // The snackbar comes before the empty state, and the view's empty handler also stops
            // the swipe-refresh spinner.
            override fun onError(message: String) {
                view.makeSnackbar(message)
                view.onProfileViewsEmpty()
            }

            override fun onSuccess(data: List<ProfileView>?, message: String) {
                if (data!!.isNotEmpty()) {
                    view.onProfileViewsLoaded(data)
                } else {
                    view.onProfileViewsEmpty()
                }
            }
        })
    }
}
