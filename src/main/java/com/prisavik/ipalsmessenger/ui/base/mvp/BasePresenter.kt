/*
 * Stores the view given at attach and cancels the model's pending requests on detach.
 */
package com.prisavik.ipalsmessenger.ui.base.mvp

abstract class BasePresenter<V : IBaseView, M : IBaseModel> : IBasePresenter<V> {

    /**
     * Reading this before attachView throws UninitializedPropertyAccessException.
     */
    protected lateinit var view: V

    protected abstract val dataSource: M

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        dataSource.dispose()
    }
}
