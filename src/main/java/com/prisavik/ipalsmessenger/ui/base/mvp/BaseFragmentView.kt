package com.prisavik.ipalsmessenger.ui.base.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Fragment counterpart of BaseView: inflates layoutId() and attaches the presenter while the view
 * is created, so it is attached before onViewCreated (and onFragmentReady) runs; detaches it on
 * destroy.
 */
abstract class BaseFragmentView<V : IBaseView, P : IBasePresenter<V>> : Fragment(), IBaseView {

    protected abstract val presenter: P

    @LayoutRes
    abstract fun layoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(layoutId(), container, false)

        // Unchecked cast: each subclass must itself implement V.
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)

        return view
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
