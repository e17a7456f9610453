/*
 * Declares the About Me requests a view can make. Results return through IAboutMeView, not as
 * values.
 */
package com.prisavik.ipalsmessenger.ui.profile.editProfile

import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

interface IAboutMePresenter: IBasePresenter<IAboutMeView> {
    fun requestAboutMeInfo(withAnim: Boolean)
    fun requestAboutMeEdit(fields: List<NameValueTuple>)
}
