/*
 * Declares the two About Me data calls. Both report through a RequestCallback: loading delivers a
 * list of name-value fields, and editing delivers an untyped result.
 */
package com.prisavik.ipalsmessenger.ui.profile.editProfile

import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

interface IAboutMeModel: IBaseModel {
    fun loadAboutMeInfo(callback: RequestCallback<List<NameValueTuple>>)
    fun editAboutMeInfo(fields: List<NameValueTuple>, callback: RequestCallback<Any>)
}
