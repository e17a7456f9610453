package com.prisavik.ipalsmessenger.ui.base.mvp

/**
 * BaseView calls attachView in onCreate and detachView in onDestroy.
 */
interface IBasePresenter<V : IBaseView> {

    /**
     * Attaches view to presenter while view initialization.
     *
     * @param view view of interest.
     */
    fun attachView(view: V)

    /**
     * Disposes network calls associated to view of interest.
     */
    fun detachView()
}
