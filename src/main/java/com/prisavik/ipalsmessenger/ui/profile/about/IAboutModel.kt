/*
 * Model contract for the about screen; adds nothing to IBaseModel.
 */
package com.prisavik.ipalsmessenger.ui.profile.about

import com.prisavik.ipalsmessenger.ui.base.mvp.IBaseModel

interface IAboutModel : IBaseModel
