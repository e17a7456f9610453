/*
 * Connects the About Me view to its model. A request shows the loading indicator and calls the
 * model with a callback. That callback hands the success data or error message to the matching
 * view method and hides the indicator in onCompleted.
 */
package com.prisavik.ipalsmessenger.ui.profile.editProfile

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

class AboutMePresenter: BasePresenter<IAboutMeView, IAboutMeModel>(), IAboutMePresenter {

    override var dataSource: IAboutMeModel =
        AboutMeModel()


    override fun requestAboutMeInfo(withAnim: Boolean) {
        // The indicator is shown only when withAnim is true, but onCompleted hides it in either
        // case.
        if (withAnim) view.showLoading()

        dataSource.loadAboutMeInfo(object: RequestCallback<List<NameValueTuple>> {
            override fun onCompleted() {
                view.hideLoading()
            }

            override fun onError(message: String) {
                view.onAboutMeFailedToLoad(message)
            }

            override fun onSuccess(data: List<NameValueTuple>?, message: String) {
                // Success must carry a list. A null one makes this call throw.
                view.onAboutMeLoaded(data!!)
            }
        })
    }

    override fun requestAboutMeEdit(fields: List<NameValueTuple>) {
        // Saving always shows the indicator, whatever withAnim was for the load.
        view.showLoading()
        dataSource.editAboutMeInfo(fields, object: RequestCallback<Any> {
            override fun onCompleted() {
                view.hideLoading()
            }

            override fun onError(message: String) {
                view.onAboutMeEditFailed(message)
            }

            override fun onSuccess(data: Any?, message: String) {
                view.onAboutMeEdited(message)
            }
        })
    }
}
