/*
 * Expires anna's site session, then checks that a first-page search sent with the stale session
 * body ends in an error rather than data.
 */
package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.profile.SignedInTest
import org.junit.Assert.assertNotNull
import org.junit.Test

/** parseSearch's error path, which no screen test reaches. */
class SearchRulesTest : SignedInTest() {

    @Test
    fun expiredSessionIsAnError() {
        // Only the site ends the session; the app still holds the old one.
        SiteServer.expireSession("anna")
        assertNotNull(call<SearchResponse> { RequestHelper.search(SearchBody(Prefs.currentUser()!!.sessionBody, mode = "init", page = 1), it) }.error)
    }
}
