/*
 * Declares the search presenter, where withAnim decides whether the view shows its loading
 * indicator for the request.
 */
package com.prisavik.ipalsmessenger.ui.search

import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.ui.base.mvp.IBasePresenter

interface ISearchPresenter : IBasePresenter<ISearchView> {
    fun requestSearch(searchBody: SearchBody, withAnim: Boolean)
}
