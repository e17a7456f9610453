/*
 * View contract for the about screen; declares nothing beyond IBaseView.
 */
package com.prisavik.ipalsmessenger.ui.profile.about

import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseView

interface IAboutView : IBaseView
