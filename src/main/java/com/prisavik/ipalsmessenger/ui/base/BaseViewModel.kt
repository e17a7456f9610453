/*
 * Gives ViewModels a CompositeDisposable for Rx subscriptions and clears it in onCleared, when the
 * ViewModel is discarded.
 */
package com.prisavik.ipalsmessenger.ui.base

import androidx.lifecycle.AndroidViewModel

import com.prisavik.ipalsmessenger.App

import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel(app: App) : AndroidViewModel(app) {

    protected val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
