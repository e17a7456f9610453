// Local replacement of the pen-pal site and its companion server, for runs and tests only: not the
// real service. Renders each page from SiteState with the structure the app's parser selects.
package com.prisavik.ipalsmessenger.stubs

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Builds each page of the site as an HTML string from the records in the given SiteState;
 * SiteServer's routes call these methods and send the returned strings. Shared helpers format user
 * links, flags, places and avatar addresses, and ago() turns a millisecond time into whole
 * minutes, hours or days before now, so 90 minutes gives "1 hour ago". Message, status, title and
 * comment text passes through esc() where shown. Picture addresses use the state's host or
 * httpsHost, so both must be set first, and the !! lookups expect every referenced user, question
 * and album to exist.
 */
class SitePages(private val s: SiteState) {
    private val h get() = s.host
    private val hs get() = s.httpsHost

    fun esc(t: String) = t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    fun ago(at: Long): String {
        val m = (System.currentTimeMillis() - at) / 60000
        val n = { k: Long, w: String -> "$k $w${if (k == 1L) "" else "s"} ago" }
        return when { m < 1 -> "just now"; m < 60 -> n(m, "minute"); m < 1440 -> n(m / 60, "hour"); else -> n(m / 1440, "day") }
    }
    private fun flag(u: User) = "/img/flags/${s.city(u.city).cc.lowercase()}.png"
    private fun place(c: City) = "${c.name}, ${s.countries[c.cc]}"
    private fun pic(u: User) = "http://$h" + s.avatar(u)
    private fun link(u: User) = "<a href=\"/${u.username}\" class=\"${u.gender}\">${u.username}</a>"
    fun page(title: String, body: String, head: String = "") =
        "<!DOCTYPE html><html><head><title>$title</title>$head</head><body>$body</body></html>"

    fun index(token: String, extra: String = "") = page("Pen pals",
        "<script>var token = '$token';</script>$extra<form action=\"/app/auth/login\" method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\"></form>" +
        "<div id=\"page\"><form id=\"fpSuForm\" action=\"/app/signup\" method=\"post\"><input name=\"csrf_token\" type=\"hidden\" value=\"$token\">" +
        "<input name=\"username\"><input name=\"email\"><input name=\"password\" type=\"password\"><button>Sign up</button></form></div>",
        "<meta name=\"csrf-token\" content=\"$token\">")

    fun account(u: User): String {
        val c = s.counts(u.username)
        val info = if (u.verified) "" else "<div class=\"msg_info\">Please confirm your email address to use all features.</div>"
        return page("Account", info + "<div id=\"acctTopWelcomeThumb\"><a href=\"/${u.username}\"><img src=\"${pic(u)}\"></a></div>" +
            "<div id=\"acctTopWelcomeThumbLink\">${link(u)}</div><div class=\"hidden-uid\">${u.uid}</div>" +
            c.entries.joinToString("") { "<span id=\"${it.key}\">${if (it.value > 0) "(${it.value})" else ""}</span>" })
    }

    fun thread(t: ChatThread, me: String): String {
        val o = s.users[t.other(me)]!!; val last = t.visible(me).lastOrNull(); val n = t.unread(me)
        return "<div class=\"pm_thread\" id=\"thread_${t.id}\"><div class=\"th_user_thumb\"><a href=\"/${o.username}\" class=\"${o.gender}\">" +
            "<img class=\"thumb\" src=\"//$hs${s.avatar(o)}\"></a></div><div class=\"tui_username\">${o.username}</div>" +
            "<span class=\"tui_age\">${o.age()},</span><div class=\"tui_flag\"><img src=\"//$hs${flag(o)}\"></div>" +
            "<div class=\"tui_el\">${place(s.city(o.city))}</div><div class=\"tui_last_time\">${ago(last?.at ?: t.created)}</div>" +
            "<a class=\"th_snippet\" href=\"/pm.php?thread_id=${t.id}\">${esc(last?.text ?: "")}</a>" +
            "<img class=\"snippet_thumb\" src=\"//$hs${s.avatar(s.users[last?.from ?: o.username]!!)}\">" +
            (if (n > 0) "<div class=\"pm_new_circle\">+$n</div>" else "") + (if (s.isOnline(o)) "<i class=\"online-now\"></i>" else "") + "</div>"
    }

    fun threads(list: List<ChatThread>, me: String, maxId: Long) =
        page("Messages", "<div id=\"threads_left\" data-max-msg-id=\"$maxId\">" + list.joinToString("") { thread(it, me) } + "</div>")

    fun chat(t: ChatThread, me: String, msgs: List<Msg>, online: Boolean): String {
        val sb = StringBuilder()
        if (online) {
            val o = s.users[t.other(me)]!!
            sb.append("<div class=\"msg_last_online_inner\">${if (s.isOnline(o)) "Online now" else "Last online ${ago(o.lastLogin)}."}</div>")
        }
        var day = ""
        for (m in msgs) {
            val d = SimpleDateFormat("yyyy-MM-dd").format(Date(m.at))
            if (d != day) { day = d; sb.append("<div class=\"pm_date_div\" data-date=\"$d\"><div class=\"pm_date\">${SimpleDateFormat("MMMM d, yyyy").format(Date(m.at))}</div></div>") }
            sb.append("<div class=\"pm_msg${if (m.read) "" else " pm_unread"}\" id=\"msg_${m.id}\"><div class=\"pm_time\">${SimpleDateFormat("HH:mm").format(Date(m.at))}</div>" +
                "<div class=\"msg_body\">${esc(m.text).replace("\n", "<br>")}</div>" + (if (m.from != me) "<a href=\"#\" title=\"Report this message\">!</a>" else "") + "</div>")
        }
        return sb.toString()
    }

    // In the friends list the name is read from the link's href, and the box's text less the location is the age.
    private fun userInfo(u: User, online: Boolean = false) = "<div class=\"user_info\">${if (online) "<a href=\"/${u.username}\" class=\"${u.gender}\"></a>" else link(u)} ${u.age()}" +
        (if (online) "<img class=\"status\" src=\"http://$h/img/${if (s.isOnline(u)) "online" else "offline"}.png\">" else "") +
        "<div class=\"location\"><img src=\"http://$h${flag(u)}\"> ${place(s.city(u.city))}</div></div>"

    fun friends(me: String): String {
        val box = { cls: String, u: User -> "<div class=\"$cls\" id=\"friend_${u.uid}\"><img class=\"thumb\" src=\"${pic(u)}\">${userInfo(u, true)}</div>" }
        return page("Friends", s.friendsOf(me).joinToString("") { box("friendBox", s.users[it]!!) } +
            s.requests.filter { it.second == me }.joinToString("") { box("friendReqBox", s.users[it.first]!!) })
    }

    fun feed(me: String): String {
        val fr = s.friendsOf(me).toSet(); val sb = StringBuilder()
        val item = { desc: String, u: User?, time: String, extra: String ->
            "<div class=\"feedItem\">" + (if (u != null) "<div class=\"feedUserThumb\"><a href=\"/${u.username}\" class=\"${u.gender}\"><img src=\"${pic(u)}\"></a></div>" else "") +
                "<div class=\"feedItemDesc\">$desc</div>$extra<div class=\"feedUpdatedTxt\">$time</div></div>"
        }
        fr.map { s.users[it]!! }.filter { it.birth.monthValue == java.time.LocalDate.now().monthValue && it.birth.dayOfMonth == java.time.LocalDate.now().dayOfMonth }
            .forEach { sb.append(item("It is ${link(it)}'s birthday today", it, "${it.username} - today", "")) }
        val ev = s.feed.filter { it.user in fr }
        val upd = ev.filter { it.type == "update" }.map { it.user }.distinct()
        var updDone = upd.isEmpty()
        for (e in ev) {
            if (e.type == "photo") {
                val u = s.users[e.user]!!
                sb.append(item("${link(u)} added photos", u, "${u.username} - ${ago(e.at)}",
                    "<div class=\"feedAlbTh\">" + e.pids.joinToString("") { "<a href=\"/app/photo?pid=$it\"><img src=\"//$hs/photos/$it.jpg\"></a>" } + "</div>"))
            } else if (!updDone) {
                updDone = true
                sb.append(item("${upd.size} friends have updated their profiles: " + upd.joinToString(", ") { link(s.users[it]!!) }, null, ago(e.at), ""))
            }
        }
        return page("Feed", sb.toString())
    }

    fun bookmarks(me: String) = page("Bookmarks", s.bookmarks.filter { it.first == me }.mapNotNull { s.users[it.second] }.joinToString("") { u ->
        "<div class=\"bmProfBox\"><div><a href=\"/${u.username}\"><img src=\"${pic(u)}\"></a></div>${userInfo(u)}" +
            "<a class=\"confirm\" href=\"/app/bookmarks/remove?bookmark=${u.uid}\">Remove</a></div>"
    })

    fun views(me: String) = page("Views", s.views.filter { it.owner == me }.joinToString("") { v ->
        val u = s.users[v.viewer]!!
        "<div class=\"view_list\"><a href=\"/${u.username}\"><img class=\"thumb\" src=\"${pic(u)}\"></a><div class=\"user_info\">${link(u)} ${u.age()}</div>" +
            "<div class=\"location\"><img src=\"http://$hs${flag(u)}\"> ${place(s.city(u.city))}</div><div class=\"vBottomTxt\">${ago(v.at)} | " +
            "<a href=\"/${u.username}\">View</a> | <a class=\"confirm\" href=\"/app/block?uid=${u.uid}\">Block User</a></div></div>"
    })

    fun wall(owner: User, offset: Int) = page("Wall", s.wall.filter { it.owner == owner.username }.drop(offset).take(10).joinToString("") { p ->
        val a = s.users[p.author]!!; val c = s.city(a.city)
        "<div class=\"wall_post\"><div class=\"wall_thumb\"><a href=\"/${a.username}\"><img src=\"${pic(a)}\"></a></div><div class=\"wall_post_msg\">${esc(p.text)}" +
            "<div class=\"wp-user-link\">${link(a)}<span class=\"${if (s.isOnline(a)) "online" else "offline"}\"></span>" +
            "<div class=\"wall_post_location\"><img src=\"http://$h${flag(a)}\">${c.name}, ${c.region}, ${s.countries[c.cc]}</div></div>" +
            "<span class=\"wp-signature\">${ago(p.at)}</span><div class=\"inlineReplyBox\" id=\"wp_${p.id}_reply\"></div></div></div>"
    })

    fun profile(u: User, me: String): String {
        val sb = StringBuilder("<div class=\"profileBox\"><img src=\"${pic(u)}\">${esc(u.name)}, ${u.age()} y.o.<p>Joined ${ago(u.joined)}, updated ${ago(u.modified)}</p></div>")
        sb.append("<div class=\"hidden-uid\">${u.uid}</div>")
        if (u.username != me) sb.append("<div id=\"prof-action-links\"><a href=\"/pm.php?action=send&uid=${u.uid}\">Message</a>" +
            "<a href=\"/app/bookmarks/${if ((me to u.username) in s.bookmarks) "remove\">Unbookmark" else "add\">Bookmark"}</a>" +
            "<a href=\"/app/friends\">${if (s.isFriend(me, u.username)) "Unfriend" else "Add friend"}</a><a href=\"#\">Report</a>" +
            "<a href=\"/app/${if (s.blocked(me, u.username)) "unblock\">Unblock" else "block\">Block"}</a></div>")
        sb.append("<div id=\"profPhotos\"><img src=\"${pic(u)}\"></div>")
        val c = s.city(u.city); val hm = s.city(u.home)
        if (c.id == hm.id) sb.append("<div class=\"profLocation\"><img src=\"http://$h${flag(u)}\"> ${place(c)} [Current City & Hometown]</div>")
        else sb.append("<div class=\"profLocation\"><img src=\"http://$h${flag(u)}\"> ${place(c)} [Current City]</div>" +
            "<div class=\"profLocation\"><img src=\"http://$h/img/flags/${hm.cc.lowercase()}.png\"> ${place(hm)} [Hometown]</div>")
        sb.append("<div class=\"profOnlineStatus\">${if (s.isOnline(u)) "Online now" else "Last online ${ago(u.lastLogin)}"}</div>")
        if (u.status.isNotEmpty()) sb.append("<div id=\"prStatMsgBody\"><span id=\"prStatMsgTxt\">${esc(u.status)}</span><span class=\"prStatUpdated\"> - ${ago(u.statusAt)}</span></div>")
        for ((title, list) in listOf("Speaks" to u.speaks, "Learning" to u.learns)) if (list.isNotEmpty())
            sb.append("<div><h3>$title</h3>" + list.joinToString("") { (l, lv) -> "<a class=\"profLang\" href=\"/app/search?languages[]=$l\"><img class=\"langFlag\" src=\"http://$h/img/lang/$l.png\"><img class=\"proflLevel\" src=\"http://$h/img/level/$lv.png\">${s.languages[l]}</a>" } + "</div>")
        val lf = mapOf("snail" to "Postal pen pals", "langex" to "Language practice", "friend" to "Friends", "meet" to "Meeting in person", "relation" to "Flirting and romance")
        u.lfor.forEach { sb.append("<div class=\"lfor\">${lf[it]}</div>") }
        sb.append("<div><h3>Education</h3>${u.education}</div><div><h3>Occupation</h3>${u.occupation}</div><div><h3>Relationship status</h3>${u.relationship}</div>")
        sb.append("<div class=\"profDataBox\">" + u.about.entries.joinToString("") { "<h2>${esc(s.questions[it.key]!!)}</h2><div class=\"profDataBoxText\">${esc(it.value)}</div>" } + "</div>")
        sb.append("<div id=\"profRightMapTxt\">${place(c)}</div><div class=\"profBotStat\">${u.username}'s profile has been viewed ${u.views} times <a href=\"/app/views\">Views</a></div>")
        if (s.blocked(u.username, me)) sb.append("<div id=\"alert_bar\">This user's privacy settings do not allow you to contact them.</div>")
        return page(u.username, sb.toString())
    }

    private fun options(name: String, sel: Int, id: Boolean = false) = "<select name=\"$name\"${if (id) " id=\"$name\"" else ""}>" +
        s.acls.drop(if (name == "comment_acl") 1 else 0).withIndex().joinToString("") { (i, l) -> "<option value=\"$i\"${if (i == sel) " selected=\"selected\"" else ""}>$l</option>" } + "</select>"

    fun albums(owner: User, me: String) = page("Albums", s.albumsOf(owner.username).filter { s.canSee(it, me) }.joinToString("") { a ->
        "<div class=\"editAlbumBox\"><img src=\"$hs${a.cover?.let { "/photos/$it.jpg" } ?: "/img/album.png"}\"><div class=\"albEditDescTop\">" +
            "<a href=\"/app/album?aid=${a.aid}&uid=${owner.uid}\">${esc(a.title)}</a><div class=\"albumStats\">${a.photos.size} photos |" +
            (if (owner.username == me) " Upload!" else "") + "</div></div></div>"
    } + if (owner.username == me) options("view_acl", 0, true) else "")

    fun albumEdit(a: Album) = page("Edit album", "<form action=\"/app/albums\" method=\"post\">" + (if (a.pp) "<input type=\"hidden\" name=\"profile_photos\" value=\"1\">"
        else "<input name=\"alb_title\" value=\"${esc(a.title)}\"><textarea name=\"alb_desc\">${esc(a.desc)}</textarea><textarea name=\"alb_loc\">${esc(a.loc)}</textarea>" +
            options("view_acl", a.viewAcl)) + options("comment_acl", a.commentAcl) + "</form>")

    // The album's cover comes first, the other photos in upload order.
    fun album(a: Album, owner: User) = page(a.title, a.photos.sortedByDescending { it.pid == a.cover }.joinToString("") {
        "<div class=\"albThumb\"><a href=\"photo?pid=${it.pid}&aid=${a.aid}&uid=${owner.uid}\"><img src=\"http://$h/photos/${it.pid}.jpg\"></a></div>"
    })

    fun photo(p: Photo, me: String): String {
        val owner = s.users[p.owner]!!
        return page("Photo", "<div class=\"photoBox\"><a style=\"background-image:url(//$hs/photos/${p.pid}.jpg)\"></a></div>" +
            "<div class=\"pdAlbum\"><a href=\"/app/album?aid=${p.aid}&uid=${owner.uid}\">${esc(s.album(p.aid)!!.title)}</a></div><span id=\"phDesc\">${esc(p.desc)}</span>" +
            p.comments.joinToString("") { cm ->
                val a = s.users[cm.author]!!
                "<div class=\"cmt\"><a class=\"cmtThumb\" href=\"/${a.username}\"><img src=\"${pic(a)}\"></a><div class=\"cmtContainer\"><div>${link(a)}, " +
                    "<img src=\"http://$h${flag(a)}\">${place(s.city(a.city))}</div><div class=\"cmtBody\">${esc(cm.text)}</div>" +
                    (if (me == a.username || me == p.owner) "<div class=\"cmtMsgLinks\"><a href=\"/app/photo?todo=delete_comment&cid=${cm.cid}&pid=${p.pid}&uid=${owner.uid}\">Delete</a></div>" else "") +
                    "<div class=\"cmtTime\">${ago(cm.at)}</div></div></div>"
            })
    }

    fun aboutEdit(u: User) = page("Edit profile", "<table>" + u.about.entries.joinToString("") {
        "<tr class=\"mprofRow\"><td>${esc(s.questions[it.key]!!)}</td><td><textarea name=\"${it.key}\">${esc(it.value)}</textarea></td></tr>"
    } + "</table>")

    fun search(found: List<User>, total: Int): String {
        val opts = { name: String, m: Map<String, String> -> "<select name=\"$name\"><option value=\"---\">---</option>" + m.entries.joinToString("") { "<option value=\"${it.key}\">${it.value}</option>" } + "</select>" }
        return page("Search", "<form>" + opts("countries[]", s.countries) + opts("languages[]", s.languages) + "</form>" +
            "<div id=\"sResTitle\"><div class=\"boxText\">${if (total > found.size) "Found more than ${found.size} users" else "Found $total users"}</div></div>" +
            found.joinToString("") { u ->
                val c = s.city(u.city)
                "<div class=\"sResInner\"><a name=\"${u.uid}\"></a><a class=\"sResThumb\" href=\"/${u.username}\"><img src=\"${pic(u)}\"></a><div class=\"sResMain\">" +
                    "<b>${link(u)}</b><div class=\"sResMainTxt\">${u.age()}</div><img src=\"http://$h/images/flags/${c.cc.lowercase()}.png\">" +
                    "<a href=\"/app/search?city=${c.id}\">${c.name}</a>, <a href=\"/app/search?countries[]=${c.cc}\">${s.countries[c.cc]}</a>" +
                    "<div>${esc(u.about["about"] ?: "")}</div></div><div class=\"sResLastOnline\">${if (s.isOnline(u)) "Online now" else "Last online ${ago(u.lastLogin)}"}</div>" +
                    "<div class=\"sResJoined\">Joined ${ago(u.joined)}</div></div>"
            })
    }

    fun settings(u: User) = page("Settings", "<form action=\"/app/settings\"><input name=\"email\" value=\"${esc(u.email)}\"></form>")
}
