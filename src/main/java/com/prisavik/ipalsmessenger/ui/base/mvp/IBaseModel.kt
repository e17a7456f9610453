package com.prisavik.ipalsmessenger.ui.base.mvp

/**
 * Implementations cancel pending requests here; presenters call it from detachView.
 */
interface IBaseModel {

    /**
     * Disposes {@link CompositeDisposable} object.
     */
    fun dispose()
}
