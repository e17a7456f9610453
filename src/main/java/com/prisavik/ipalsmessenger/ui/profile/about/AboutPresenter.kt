/*
 * About screen presenter; its only addition is an AboutModel data source.
 */
package com.prisavik.ipalsmessenger.ui.profile.about

import com.prisavik.ipalsmessenger.ui.base.mvp.BasePresenter

class AboutPresenter : BasePresenter<IAboutView, IAboutModel>(), IAboutPresenter {

    override var dataSource: IAboutModel = AboutModel()
}
