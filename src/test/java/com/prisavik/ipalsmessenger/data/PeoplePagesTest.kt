package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.AppTest
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.data.InterpalsHTMLParser as HP
import com.prisavik.ipalsmessenger.data.network.RequestHelper
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlAndExtraStringBody
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.stubs.SitePages
import com.prisavik.ipalsmessenger.stubs.SiteServer
import com.prisavik.ipalsmessenger.ui.logIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The parsers of the people pages, on the pages the local site renders from its state. */
class PeoplePagesTest : AppTest() {
    private val st = SiteServer.state
    private val pages = SitePages(st)
    private fun profile(u: String, me: String = "anna") = HP.parseProfile(HtmlAndExtraStringBody(pages.profile(st.users[u]!!, me), u)).data!!

    @Test
    fun friendsCarryRequestAndOnlineFlags() {
        val f = HP.parseFriends(HtmlBody(pages.friends("anna"))).data!!.associateBy { it.userInfo.username }
        assertEquals(setOf("ben", "carla", "filip", "emi"), f.keys)
        assertEquals(true, f["emi"]!!.request)
        assertEquals(false, f["ben"]!!.request)
        assertEquals(false, f["ben"]!!.userInfo.online)
        assertEquals(true, f["carla"]!!.userInfo.online)
        assertEquals("1002", f["ben"]!!.userInfo.uid)
    }

    @Test
    fun feedItemsByType() {
        val feed = HP.parseFeed(HtmlBody(pages.feed("anna"))).data!!
        assertEquals(listOf("birthday", "photo", "update"), feed.map { it.type })
        assertEquals("carla", feed[0].users!!.single().username)
        assertEquals(1, feed[1].extraThumbs!!.size)
        assertEquals(listOf("filip", "ben"), feed[2].users!!.map { it.username })
    }

    @Test
    fun bookmarksAndProfileViews() {
        val b = HP.parseBookmarks(HtmlBody(pages.bookmarks("anna"))).data!!.single()
        assertEquals("dmitri", b.userInfo!!.username)
        assertEquals("1004", b.bookmarkId)
        val v = HP.parseProfileViews(HtmlBody(pages.views("anna"))).data!!
        assertEquals(listOf("ben", "emi"), v.map { it.userInfo!!.username })
        assertEquals("2 hours ago", v[0].date!!.trim())
    }

    @Test
    fun profileFlagsStatusAndRestriction() {
        val ben = profile("ben")
        assertEquals(listOf(true, false, false), listOf(ben.friend, ben.blocked, ben.bookmarked))
        assertEquals("Back from holidays", ben.status)
        assertTrue(ben.contactRestriction.isNullOrEmpty())
        assertEquals(true, profile("dmitri").bookmarked)
        assertTrue(profile("jonas").contactRestriction!!.contains("do not allow you to contact them"))
        st.blocks += "anna" to "hugo"
        assertEquals(true, profile("hugo").blocked)
        val own = profile("anna")
        assertEquals("1001", own.userInfo.uid)
        assertEquals("Learning German!", own.status)
    }

    @Test
    fun wallPostsAndAboutMeFields() {
        val w = HP.parseWall(HtmlBody(pages.wall(st.users["anna"]!!, 0))).data!!
        assertEquals(10, w.size)
        assertEquals(st.wall[0].id, w[0].id)
        assertEquals("ben", w[0].userInfo.username)
        assertEquals("Wall post number 12", w[0].comment.trim())
        val about = HP.parseAboutMe(HtmlBody(pages.aboutEdit(st.users["anna"]!!))).data!!
        assertEquals(listOf("about", "interests", "music", "movies", "books"), about.map { it.name })
        assertEquals("Hobbies & interests", about[1].label)
        assertEquals("Photography, hiking", about[1].value)
    }

    @Test
    fun wallPagingByTenAndTheErrorsTheAppChecks() {
        logIn("anna")
        assertEquals(listOf("Wall post number 2", "Wall post number 1"),
            call<List<UserComment>> { RequestHelper.loadWallPosts("1001", 2, it) }.data!!.map { it.comment.trim() })
        // greta already has anna's request: the site answers without the refresh to the friends page
        assertEquals(App.appInstance.getString(R.string.cant_add_user), call<Any> { RequestHelper.addFriend("1008", it) }.error)
        assertTrue(call<Any> { RequestHelper.chat("1011", it) }.error != null)
    }
}
