package com.prisavik.ipalsmessenger.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import io.reactivex.disposables.CompositeDisposable

/**
 * Plain fragment base: inflates layoutId() and calls onFragmentReady once the view exists.
 * disposables() holds the fragment's requests; they are disposed with the fragment.
 */
abstract class BaseFragment : Fragment() {

    private val compositeDisposable = CompositeDisposable()

    @LayoutRes
    abstract fun layoutId(): Int

    abstract fun onFragmentReady()

    fun disposables(): CompositeDisposable = compositeDisposable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onFragmentReady()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
