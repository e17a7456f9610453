package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.data.prefs.Prefs
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.profile.SignedInTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** parseSearch with and without the init mode, its paging, and its error path. */
class SearchRulesTest : SignedInTest() {

    private fun search(mode: String, page: Int = 1) = call<SearchResponse> {
        RequestHelper.search(SearchBody(Prefs.currentUser()!!.sessionBody, mode = mode, page = page), it)
    }

    @Test
    fun initModeReadsTheFilterLists() {
        val first = search("init").data!!
        assertEquals(9, first.countries!!.size)
        assertEquals("France" to "FR", first.countries!![1].name to first.countries!![1].value)
        assertEquals(8, first.languages!!.size)
        assertEquals(6, first.continents!!.size)
        assertEquals(5, first.lookingFor!!.size)
        val carla = first.results.first { it.userInfo.username == "carla" }
        assertEquals(listOf("1003", "female", "Madrid, Spain"), listOf(carla.userInfo.uid, carla.userInfo.sex, carla.userInfo.location))
        val later = search("").data!!
        assertTrue(later.countries!!.isEmpty() && later.languages!!.isEmpty())
        assertEquals(first.results.map { it.userInfo.username }, later.results.map { it.userInfo.username })
    }

    @Test
    fun pagesOfTwenty() {
        addPenPals(30)
        val p1 = search("", 1).data!!
        val p2 = search("", 2).data!!
        assertEquals(20 to true, p1.results.size to p1.hasMore)
        assertEquals(20 to false, p2.results.size to p2.hasMore)
        assertTrue(p1.results.map { it.userInfo.uid }.intersect(p2.results.map { it.userInfo.uid }.toSet()).isEmpty())
    }

    @Test
    fun expiredSessionIsAnError() {
        SiteServer.expireSession("anna")
        assertNotNull(search("init").error)
    }
}
