/*
 * Empty model for the about screen, inheriting all behaviour from BaseModel.
 */
package com.prisavik.ipalsmessenger.ui.profile.about

import com.prisavik.ipalsmessenger.ui.base.mvp.BaseModel

class AboutModel : BaseModel(), IAboutModel
