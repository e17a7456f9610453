/*
 * Collects each model's RxJava subscriptions so that dispose cancels them together.
 */
package com.prisavik.ipalsmessenger.ui.base.mvp

import io.reactivex.disposables.CompositeDisposable

abstract class BaseModel : IBaseModel {
    protected val compositeDisposable = CompositeDisposable()

    override fun dispose() {
        // Unlike dispose, clear still lets later requests be added.
        compositeDisposable.clear()
    }
}
