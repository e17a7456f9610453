package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.logIn
import org.junit.Assert.assertEquals
import org.junit.Test

/** RequestHelper's public calls that no screen makes, answered by the local site and companion server. */
class CompanionCallsTest : AppTest() {

    private fun <T> answer(call: (RequestCallback<T>) -> Unit): String {
        var result: String? = null
        call(object : RequestCallback<T> {
            override fun onSuccess(data: T?, message: String) { result = "ok:$data" }
            override fun onError(message: String) { result = "error:$message" }
            override fun onCompleted() {}
        })
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun getEmailAddressReturnsTheAccountsAddress() {
        logIn("carla")
        SiteServer.state.users["carla"]!!.email = "carla.new@example.com"
        assertEquals("ok:carla.new@example.com", answer<String> { RequestHelper.getEmailAddress(it) })
    }

    @Test
    fun increaseUsageIsCountedByTheCompanionServer() {
        assertEquals("ok:null", answer<Any> { RequestHelper.increaseUsage(it) })
        assertEquals(1, SiteServer.state.usage)
    }
}
