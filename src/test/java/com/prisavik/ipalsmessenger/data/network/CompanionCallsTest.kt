/*
 * Calls two RequestHelper methods directly against the local servers: the account's email address,
 * read after the site's copy changes, and a usage increment counted in the shared site state.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.logIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** RequestHelper's public calls that no screen makes, answered by the local site and companion server. */
class CompanionCallsTest : AppTest() {

    @Test
    fun getEmailAddressReturnsTheAccountsAddress() {
        logIn("carla")
        // Changed after logIn, so the expected address can only come from a fresh site read.
        SiteServer.state.users["carla"]!!.email = "carla.new@example.com"
        assertEquals("carla.new@example.com", call<String> { RequestHelper.getEmailAddress(it) }.data)
    }

    @Test
    fun increaseUsageIsCountedByTheCompanionServer() {
        val answer = call<Any> { RequestHelper.increaseUsage(it) }
        // Success here means an empty error list and no data.
        assertEquals(emptyList<String>(), answer.errors)
        assertNull(answer.data)
        assertEquals(1, SiteServer.state.usage)
    }
}
