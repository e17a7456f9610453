package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.ui.logIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The people calls' error paths, which no screen test reaches. */
class PeoplePagesTest : AppTest() {

    @Test
    fun theErrorsTheAppChecks() {
        logIn("anna")
        // greta already has anna's request: the site answers without the refresh to the friends page
        assertEquals(App.appInstance.getString(R.string.cant_add_user), call<Any> { RequestHelper.addFriend("1008", it) }.error)
        assertTrue(call<Any> { RequestHelper.chat("1011", it) }.error != null)
    }
}
