/*
 * Forwards About Me load and edit calls to RequestHelper. Each returned disposable is added to
 * compositeDisposable, and results reach the caller only through the callback.
 */
package com.prisavik.ipalsmessenger.ui.profile.editProfile

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

class AboutMeModel: BaseModel(), IAboutMeModel {

    override fun loadAboutMeInfo(callback: RequestCallback<List<NameValueTuple>>) {
        compositeDisposable.add(RequestHelper.fetchAboutMeInfo(callback))
    }

    override fun editAboutMeInfo(fields: List<NameValueTuple>,
                                 callback: RequestCallback<Any>) {
        compositeDisposable.add(  RequestHelper.editAboutMe(fields, callback))
    }

}
