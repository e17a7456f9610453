/*
 * Receives About Me results from the presenter. Load and edit failures arrive through separate
 * methods, and a successful edit passes on the model's message.
 */
package com.prisavik.ipalsmessenger.ui.profile.editProfile

import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

interface IAboutMeView: IBaseView {
    fun onAboutMeLoaded(data: List<NameValueTuple>)
    fun onAboutMeFailedToLoad(error: String)
    fun onAboutMeEdited(message: String)
    fun onAboutMeEditFailed(error: String)
}
