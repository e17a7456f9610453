/*
 * Presenter contract for the about screen, bound to IAboutView, adding nothing.
 */
package com.prisavik.ipalsmessenger.ui.profile.about

import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

interface IAboutPresenter : IBasePresenter<IAboutView>
