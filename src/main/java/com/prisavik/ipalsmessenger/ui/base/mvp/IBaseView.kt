package com.prisavik.ipalsmessenger.ui.base.mvp

/**
 * hideLoading may run without a preceding showLoading, so it must tolerate that.
 */
interface IBaseView {

    /**
     * Shows anim layout which gets added at top the activity.
     */
    fun showLoading()

    /**
     * Hides anim layout.
     */
    fun hideLoading()

    /**
     * Shows Imageview when no data is available
     */
    fun showNoData()

    /**
     * Hides Imageview when data available.
     */
    fun hideNoData()

    /**
     * Gives response from request.
     *
     * @param text response string.
     */
    fun makeSnackbar(text: String)
}
