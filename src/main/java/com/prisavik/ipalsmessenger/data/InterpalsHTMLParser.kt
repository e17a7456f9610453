/*
 * Turns HTML pages, passed in as strings, into typed response models, with one parse function for
 * each kind of page on a singleton that holds no state. Each function parses the markup with
 * Jsoup, picks elements with CSS selectors, reads their text, attributes or inner HTML, and wraps
 * the result in an ApiResponse made of a message, a success flag and the data. Because nothing is
 * shared between calls, the functions can run in any order. Most functions use parseBodyFragment,
 * while parseEmail, parseForgotHtml and parseHome parse a full document. Many lookups use
 * first()!!, so a page without an expected element throws a NullPointerException out of the call,
 * unless the exception occurs inside the try blocks of parseBookmarks, parseFriends or parseFeed.
 */
package com.prisavik.ipalsmessenger.data

import com.prisavik.ipalsmessenger.data.network.model.request.HtmlAndExtraStringBody
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody
import com.prisavik.ipalsmessenger.data.network.model.request.SessionBody
import com.prisavik.ipalsmessenger.data.network.model.response.Album
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.data.network.model.response.ChatMessage
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen
import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import com.prisavik.ipalsmessenger.data.network.model.response.Friend
import com.prisavik.ipalsmessenger.data.network.model.response.GenericUserInfo
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.data.network.model.response.NewCounts
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileLanguage
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResult
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import org.jsoup.Jsoup
import java.util.Locale

/**
 * Has no fields. Each function takes the raw page wrapped in HtmlBody or HtmlAndExtraStringBody.
 * In the second wrapper, extraString carries context from the caller: a replacement text in
 * parseForgotHtml, the username in parseProfile and the "init" switch in parseSearch.
 */
object InterpalsHTMLParser {

    /**
     * Builds one NameValueTuple per profile-question table row. The first cell's text becomes the
     * header. The name attribute of the first textarea in the last cell becomes the first field,
     * and that textarea's inner HTML, not its text(), becomes the value. The flag is always false.
     * A row without a td or without a textarea in its last cell throws. A page with no rows yields
     * an empty list that is still marked as a success.
     */
    fun parseAboutMe(page: HtmlBody): ApiResponse<List<NameValueTuple>> {
        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<NameValueTuple>()

        // Find profile-question elements
        val elementsList = document.select("tr.mprofRow")

        for (element in elementsList) {


            val header = element.select("td").first()!!
                .text()
                .replace("\n", "")

            // The last td is read twice, once for the textarea's name and once for its content,
            // and both reads take the same first textarea.
            val title = element.select("td").last()!!.select("textarea")
                .first()!!
                .attr("name")

            val description = element.select("td").last()!!.select("textarea")
                .first()!!
                .html()

            items.add(NameValueTuple(title, description, header, false))
        }

        return ApiResponse("Successfully parsed account page.", true, items)

    }

    /**
     * Yields one AlbumPhoto per thumbnail box, with the thumbnail src, a photo id and a constant 0
     * as the third field. Each box needs at least one link and one img, or first()!! throws.
     */
    fun parseAlbum(page: HtmlBody): ApiResponse<List<AlbumPhoto>> {

        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<AlbumPhoto>()

        // Find album thumbnails
        val elementsList = document.select("div.albThumb")

        for (element in elementsList) {

            val url = element.select("a")
                .first()!!
                .attr("href")
            // The id is whatever follows "pid=" in the part of the href before the first '&'. For
            // example, "/app/photo?pid=123&aid=4" splits to "/app/photo?pid=123" and then gives
            // "123". When "pid=" is absent, substringAfter returns that whole first part
            // unchanged.
            val photoId = url.split("&").get(0).substringAfter("pid=")

            val tnUrl = element.select("img")
                .first()!!
                .attr("src")


            items.add(AlbumPhoto(tnUrl, photoId, 0))

        }

        return ApiResponse("Successfully parsed account page.", true, items)
    }

    /**
     * Reads the current settings from the album edit form, which must be present. The form comes
     * in two layouts. A form with a profile_photos input reads only the comment ACL and fixes the
     * other fields. Any other form reads the title, description, location and both ACLs. Each ACL
     * is the value of the option marked selected="selected", parsed with Integer.parseInt. A
     * select with no such option throws a NullPointerException, and a non-numeric value throws a
     * NumberFormatException.
     */
    fun parseAlbumDetails(page: HtmlBody): ApiResponse<AlbumEdit> {

        val document = Jsoup.parseBodyFragment(page.html)

        val albumDetailsForm = document.select("form[action=/app/albums]")
            .first()!!

        var albumTitle : String
        var albumDesc : String
        var albumLocation : String
        var viewAcl : Int
        var commentAcl : Int

        val isPPPage = albumDetailsForm.select("input[name=profile_photos]")


        // The mere presence of an input named profile_photos picks this branch, whatever its
        // value.
        if (isPPPage.firstOrNull() != null) {

            // ACL Selection
            commentAcl = Integer.parseInt(albumDetailsForm.select("select[name=comment_acl]")
                .first()!!
                .select("option[selected=selected]")
                .first()!!
                .attr("value"))

            // These four values are fixed and not read from the page, because this layout offers
            // only the comment setting.
            albumTitle = "Profile Photos"
            albumDesc = ""
            albumLocation = ""
            viewAcl = 0

        } else {
            // The title comes from the input's value attribute. The description and location use
            // text(), which returns the textareas' contents with whitespace normalized.
            albumTitle = albumDetailsForm.select("input[name=alb_title]").first()!!.attr("value")
            albumDesc = albumDetailsForm.select("textarea[name=alb_desc]").first()!!.text()
            albumLocation = albumDetailsForm.select("textarea[name=alb_loc]").first()!!.text()

            viewAcl = Integer.parseInt(albumDetailsForm.select("select[name=view_acl]")
                .first()!!
                .select("option[selected=selected]")
                .first()!!
                .attr("value"))

            commentAcl = Integer.parseInt(albumDetailsForm.select("select[name=comment_acl]")
                .first()!!
                .select("option[selected=selected]")
                .first()!!
                .attr("value"))
        }

        return ApiResponse("Successfully parsed account page.", true,
            AlbumEdit(albumTitle, albumDesc, albumLocation, viewAcl, commentAcl)
        )

    }

    /**
     * Yields one Album per box whose class contains editAlbumBox, plus the view-permission choices
     * when the page offers them. Each box needs an img, a div with albEditDescTop containing a
     * link, and a div.albumStats inside that div. A missing one throws from first()!!.
     */
    fun parseAlbums(page: HtmlBody): ApiResponse<AlbumsPage> {

        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<Album>()

        // Find album boxes
        val elementsList = document.select("div[class*=editAlbumBox]")

        for (element in elementsList) {

            val albumTn = "https://" + element.select("img")
                .first()!!
                .attr("src")

            val albumLink = element.select("div[class*=albEditDescTop]")
                .first()!!
                .select("a")
                .first()!!
                .attr("href")
            // The album link is split on '&'. The first part gives the album id and the second
            // gives the user id. For example, "/app/album?aid=7&uid=42" gives "7" and "42". A
            // missing key yields "" because of the explicit default. A link without any '&' makes
            // get(1) throw an IndexOutOfBoundsException.
            val albumId = albumLink.split("&").get(0).substringAfter("aid=", "")
            val userId = albumLink.split("&").get(1).substringAfter("uid=", "")

            // This is the same link as albumLink. Its text, with newlines removed, becomes the
            // album title.
            val albumTitle =  element.select("div[class*=albEditDescTop]")
                .first()!!
                .select("a")
                .first()!!
                .text()
                .replace("\n","")

            val stats = element.select("div[class*=albEditDescTop]")
                .first()!!
                .select("div.albumStats")
                .first()!!
                .text()

            // Every '|' and the word "Upload!" are stripped after trimming, so spaces next to them
            // remain. For example, "5 photos | Upload!" becomes "5 photos  " with two trailing
            // spaces.
            val statsParsed = stats.trim().replace("|", "").replace("Upload!", "")


            items.add(Album(albumTn, albumId, statsParsed, albumTitle, userId))
        }

        // Add view permission choices, if the page offers them
        val ownerSpecialChoices = document.select("select#view_acl")
        // perms is null when no select#view_acl exists. Otherwise it holds one tuple per option,
        // in page order.
        val perms = if (ownerSpecialChoices.firstOrNull() == null) {
            null
        } else {
            val rv = ArrayList<NameValueTuple>()
            val opts = ownerSpecialChoices.first()!!.select("option")
            for (opt in opts) {
                // An option counts as checked only when its selected attribute equals exactly
                // "selected".
                val checked = if (opt.attr("selected") == "selected") {
                    true
                } else {
                    false
                }
                val value = opt.attr("value")
                val name = opt.text()
                // The first field is left empty. The option value goes second, the visible label
                // third and the checked flag fourth.
                rv.add(NameValueTuple("", value, name, checked))
            }
            rv
        }

        return ApiResponse("Successfully parsed account page.", true, AlbumsPage(items, perms))
    }

    /**
     * Yields one Bookmark per div.bmProfBox whose user_info block contains a link. Boxes without
     * such a link are skipped silently. The bookmark id is taken from the box's confirm link.
     */
    fun parseBookmarks(page: HtmlBody): ApiResponse<List<Bookmark>> {

        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<Bookmark>()

        // Any exception inside the loop, for example from a first()!! on a missing flag image or
        // confirm link, ends the parse of all remaining boxes. The items collected so far are then
        // returned with success true.
        try {
            // Find bookmark boxes
            val elementsList = document.select("div.bmProfBox")

            for (element in elementsList) {

                val names = element.select("div[class*=user_info]")
                var name = names.firstOrNull()?.select("a")?.firstOrNull()

                if (name != null) {

                        // The link text is the username, and the link's raw class attribute is
                        // stored unchanged as the sex field.
                        val username = name.text()
                        val gender = name.attr("class")

                        // Inside this branch names is known to be non-empty. When the box has no
                        // div.location, text() on the empty selection gives "", so location is "".
                        val location = names.firstOrNull()?.select("div.location")?.text()?.trim().toString()

                        // The age is whatever remains of the user_info text after every occurrence
                        // of the username and the location is removed. For example, "anna 25 Oslo,
                        // Norway" loses "anna" and "Oslo, Norway" and is trimmed to "25".
                        val age = names.firstOrNull()?.text()
                            ?.replace(username, "")
                            ?.replace(location, "")
                            ?.trim().toString()

                        val flag = names.first()!!.select("div.location")
                            .select("img")
                            .first()!!.attr("src")

                        // Jsoup's select can match the element it is called on. Since the box
                        // itself is a div, this resolves to the first img anywhere in the box.
                        val image = element.select("div").first()!!.select("img").first()!!.attr("src")

                        // The id is everything after "bookmark=" in the href. For example,
                        // "...?bookmark=88" gives "88". Without that key, the whole href is kept.
                        val bookmarkId = element.select("a[class*=confirm]").first()!!
                            .attr("href")
                            .substringAfter("bookmark=")

                        items.add(
                            Bookmark(
                                GenericUserInfo(
                                    picture = image,
                                    flag = flag,
                                    username = username,
                                    age = age,
                                    sex = gender,
                                    location = location,
                                    online = null,
                                    uid = null
                                ),
                                bookmarkId
                            )
                        )

                }
            }
        }
        catch (e: Exception) {}


        return ApiResponse("Successfully parsed friends page.", true, items)

    }

    /**
     * Builds the chat screen in three passes: the partner's online line, an id taken from the
     * first message, and then every date separator and message in document order. An empty
     * conversation gives an empty list, an empty online status when the status box is missing, and
     * an empty lastMessageId.
     */
    fun parseChat(page: HtmlBody): ApiResponse<ChatScreen> {
        val document = Jsoup.parseBodyFragment(page.html)

        val chatMessages = ArrayList<ChatMessage>()

        // Get online status
        var onlineStatus = ""
        val onlineElement = document.select("div.msg_last_online_inner").firstOrNull()
        if (onlineElement != null) {
            val onlineText = onlineElement.text().trim().toString()

            // A case-insensitive "online now" maps to "Online". Any other text is cut at its first
            // lowercase "online", which must be present for substring to succeed. For example,
            // "Last online 3 hours ago." becomes "online 3 hours ago." and then "Was online 3
            // hours ago".
            if (onlineText.lowercase(Locale.getDefault()).contains("online now")) {
                onlineStatus = "Online"
            }

            else {
                var onlineStringIndex = onlineText.indexOf("online", ignoreCase = false)

                val tempOnlineStatus = onlineText.substring(onlineStringIndex)

                // Every "online" and every '.' in the tail is replaced, not only the first of
                // each.
                onlineStatus = tempOnlineStatus.replace("online", "Was online").replace(".", "")
            }
        }

        // Get last message id (if there is one yet)
        var lastMessageId = ""
        // The id comes from the first div.pm_msg in document order, with "msg_" removed. For
        // example, "msg_991" gives "991".
        val lastMessageElement = document.select("div.pm_msg").firstOrNull()
        if (lastMessageElement != null) {
            lastMessageId = lastMessageElement.attr("id").replace("msg_", "")
        }

        // Find all message elements
        val elementsList = document.getElementsByAttributeValueContaining("class", "pm_")

        // The selection matches every element whose class attribute contains "pm_", including
        // inner parts such as pm_time. Only an exact class of "pm_date_div" or a class containing
        // "pm_msg" produces an item. Everything else is passed over. Document order is kept, so
        // each date separator lands before the messages that follow it on the page.
        for (element in elementsList) {
            // If this is a date div, then add a msg item saying so...
            if (element.className() == "pm_date_div") {
                // A date separator becomes a ChatMessage with date = true. It uses data-date as
                // its id and the pm_date text as its time, and its message, received and read
                // fields are null.
                val dateAttr = element.attr("data-date")
                val dateText = element.select("div.pm_date").firstOrNull()?.text() ?: ""
                chatMessages.add(
                    ChatMessage(
                        id = dateAttr,
                        message = null,
                        time = dateText,
                        date = true,
                        received = null,
                        read = null
                    )
                )
            }

            // If this div actually has text in it, add that as well
            else if (element.className().contains("pm_msg")) {
                val messageId = element.attr("id").replace("msg_", "")
                // A message counts as read unless its class contains pm_unread.
                val isRead = element.className().contains("pm_unread").not()

                // Parse time and body of the message
                val time = element.select("div.pm_time").firstOrNull()?.text()?.trim()?.toString() ?: ""
                // The body keeps its inner HTML, not plain text, and is "" when there is no
                // div.msg_body.
                val text = element.select("div.msg_body").html().trim().toString()

                // Determine if message can be reported
                val canBeReported = if (element.getElementsByAttributeValueContaining("title", "Report")
                        .firstOrNull() == null) {
                    null
                } else {
                    true
                }

                chatMessages.add(ChatMessage(
                    id = messageId,
                    message = text,
                    time = time,
                    date = false,
                    received = canBeReported,
                    read = isRead
                ))
            }
        }

        return ApiResponse("Successfully parsed chat page.", true, ChatScreen(chatMessages, onlineStatus, lastMessageId))
    }

    /**
     * Takes the value of the first input named email. A missing or blank value gives a "fail"
     * response with success false and no data. Otherwise the address is returned as the data.
     */
    fun parseEmail(page: HtmlBody): ApiResponse<String> {

        val document = Jsoup.parse(page.html)

        val email = document.select("input[name=email]")
            .firstOrNull()
            ?.attr("value")

        return if (email.isNullOrBlank()) {
            ApiResponse("fail", false, null)
        }
        else {
            ApiResponse("success", true, email)
        }
    }

    /**
     * Yields one Feed per feed item, classified by what its description mentions. The checks run
     * in a fixed order: "added photo", then "birthday", then "have updated". So a description that
     * matches more than one is classified by the earliest match. Items with no description, or
     * matching none of the three, add nothing.
     */
    fun parseFeed(page: HtmlBody): ApiResponse<List<Feed>> {

        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<Feed>()

        // Find feed items
        val elementsList = document.select("div.feedItem")

        for (element in elementsList) {

            // An exception in one item, for example a description that says "have updated" but
            // lacks "profiles:", stops the whole loop through break. Earlier items are still
            // returned with success true.
            try {
                val feedItemText = element.select("div.feedItemDesc").firstOrNull()
                if (feedItemText != null) {
                    // Find out information about the update type
                    val descriptionText = feedItemText.text().trim().toString()
                        .replace("\n", " ")
                        .replace(".", "")

                    // Users impacted
                    val profiles = ArrayList<GenericUserInfo>()

                    if (descriptionText.lowercase(Locale.getDefault()).contains("added photo")) {
                        val type = "photo"
                        val userThumb = element.select("div.feedUserThumb").firstOrNull()?.select("a")?.firstOrNull()
                        if (userThumb != null) {

                            // The username is the href with every '/' removed. For example,
                            // "/anna" gives "anna".
                            val username = userThumb.attr("href").trim().toString().replace("/", "")

                            val tn = userThumb.select("img").firstOrNull()
                                ?.attr("src")

                            // "female" is tested first because "male" is a substring of it. Any
                            // other class, including an empty one, yields "male".
                            val gender = if (userThumb.attr("class").contains("female")) {
                                "female"
                            }
                            else {
                                "male"
                            }

                            val userNameInfo = GenericUserInfo(
                                picture = tn,
                                flag = null,
                                username = username,
                                age = null,
                                sex = gender,
                                location = null,
                                online = null,
                                uid = null
                            )

                            profiles.add(userNameInfo)

                            val updatedText = element.select("div.feedUpdatedTxt").text()
                            // The time text loses the username and the " - " separator. For
                            // example, "anna - 2 hours ago" becomes " - 2 hours ago" and then "2
                            // hours ago".
                            val descText = updatedText.trim().toString().replace(username, "").replace(" - ", "")

                            // Photos
                            val imageList = element.select("div.feedAlbTh").firstOrNull()
                            if (imageList != null) {
                                val photoList = ArrayList<String>()
                                for (image in imageList.select("img")) {
                                    photoList.add("https:" + image.attr("src"))
                                }

                                items.add(Feed(type, profiles, descText, descriptionText + ".", photoList))
                            }

                            else {
                                items.add(Feed(type, profiles, descText, descriptionText + ".", null))
                            }
                        }
                    }

                    else if (descriptionText.lowercase(Locale.getDefault()).contains("birthday")) {
                        // Builds the user exactly as the photo branch does, but attaches no photos
                        // and does not restore the trailing '.'.
                        val type = "birthday"

                        val userThumb = element.select("div.feedUserThumb").firstOrNull()?.select("a")?.firstOrNull()
                        if (userThumb != null) {

                            val username = userThumb.attr("href").trim().toString().replace("/", "")

                            val tn = userThumb.select("img").firstOrNull()
                                ?.attr("src")

                            val gender = if (userThumb.attr("class").contains("female")) {
                                "female"
                            }
                            else {
                                "male"
                            }

                            val userNameInfo = GenericUserInfo(
                                picture = tn,
                                flag = null,
                                username = username,
                                age = null,
                                sex = gender,
                                location = null,
                                online = null,
                                uid = null
                            )

                            profiles.add(userNameInfo)

                            val updatedText = element.select("div.feedUpdatedTxt").text()
                            val descText = updatedText.trim().toString().replace(username, "").replace(" - ", "")

                            items.add(Feed(type, profiles, descText, descriptionText, null))
                        }
                    }

                    else if (descriptionText.lowercase(Locale.getDefault()).contains("have updated")) {
                        val type = "update"
                        // The description is cut just before "profiles:", and that word is
                        // appended back. For example, "5 friends have updated their profiles:
                        // anna, bo" becomes "5 friends have updated their profiles:". If
                        // "profiles:" is absent, indexOf returns -1 and substring throws, which
                        // ends the feed through the catch below.
                        val descText = descriptionText.substring(0, descriptionText.indexOf("profiles:")) + "profiles:"
                        val descTime = element.select("div.feedUpdatedTxt").text().trim().toString()

                        // Each link inside the description is one updated user, named by its link
                        // text. These users carry no picture, and links with empty text are
                        // skipped.
                        val usersElems = element.select("div.feedItemDesc").firstOrNull()?.select("a")

                        if (usersElems != null) {
                            for (user in usersElems) {
                                val username = user.text()

                                val gender = if (user.attr("class").contains("female")) {
                                    "female"
                                } else {
                                    "male"
                                }

                                if (username.length > 0) {
                                    val userNameInfo =
                                        GenericUserInfo(
                                            picture = null,
                                            flag = null,
                                            username = username,
                                            age = null,
                                            sex = gender,
                                            location = null,
                                            online = null,
                                            uid = null
                                        )

                                    profiles.add(userNameInfo)
                                }
                            }
                        }

                        // In all three branches, the third Feed argument holds the time-like text
                        // and the fourth holds the description. In this branch they are descTime
                        // and descText.
                        items.add(Feed(type, profiles, descTime, descText, null))
                    }
                }

            }

            catch (e: Exception) {
                break
            }
        }

        return ApiResponse("Successfully parsed feed page.", true, items)

    }

    /**
     * Reports the outcome of a password-reset page. An error box with text wins, and its text is
     * returned with a null success flag, not false. Otherwise the success box's text is returned
     * with success true. If neither box is present, successMessage!! throws a
     * NullPointerException.
     */
    fun parseForgotHtml(page: HtmlAndExtraStringBody): ApiResponse<Any> {

        val document = Jsoup.parse(page.html)

        // The page text shows the literal "[email protected]" where the address would be. It is
        // replaced with page.extraString, or removed when that is null.
        val message = document.select("div.msg_error").firstOrNull()
            ?.text()
            ?.replace("[email protected]", page.extraString ?: "")

        val successMessage = document.select("div.msg_success").firstOrNull()
            ?.text()
            ?.replace("[email protected]", page.extraString ?: "")

        return if (!message.isNullOrEmpty()) {
            ApiResponse(
                message,
                null,
                null
            )
        }
        else {
            ApiResponse(
                successMessage!!,
                true,
                null
            )
        }
    }

    /**
     * Yields friends and pending requests in one list. Every regular friend box comes first,
     * followed by every request box, whatever their order on the page. The request flag tells them
     * apart, and the fields of both are read the same way. An exception anywhere ends the parse
     * and returns the items collected so far. If the first loop fails, no requests are added.
     */
    fun parseFriends(page: HtmlBody): ApiResponse<List<Friend>> {

        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<Friend>()

        try {

            // Find friend and friend request boxes
            val requestsList = document.select("div[class*=friendReqBox]")
            val elementsList = document.select("div.friendBox")

            for (element in elementsList) {
                // The uid is the box id with "friend_" removed. For example, "friend_123" gives
                // "123".
                val uid = element.attr("id").replace("friend_", "").trim().toString()
                val image = element.select("img.thumb").firstOrNull()?.attr("src")

                // User info box
                val names = element.select("div[class*=user_info]").firstOrNull()
                if (names != null) {
                    val onlineImage = names.select("img.status").firstOrNull()?.attr("src")
                    // A user counts as online only when a status image exists and its src contains
                    // "online".
                    val isOnline = (onlineImage != null && onlineImage.contains("online"))

                    val username =
                        names.select("a").firstOrNull()?.attr("href")?.replace("/", "")?.trim()?.toString()

                    // Unlike username above, this uses first()!!, so a user_info block without a
                    // link throws and, through the catch, ends the parse.
                    val gender = if (names.select("a").first()!!.attr("class").contains("female")) {
                        "female"
                    } else {
                        "male"
                    }

                    // This is the flag image's src and is stored as flag. cleanLocation below is
                    // the visible location text.
                    val location = names.select("div.location")
                        .select("img").firstOrNull()?.attr("src")

                    val cleanLocation = names.select("div.location")
                        .text()?.trim().toString()

                    // The age is the whole user_info text with the location text and any newlines
                    // removed, then trimmed.
                    val age = names.text()?.trim().toString()
                        .replace(cleanLocation, "")
                        .replace("\n", "")
                        .trim().toString()

                    items.add(Friend(
                        id = null,
                        userInfo = GenericUserInfo(
                            picture = image,
                            flag = location,
                            username = username,
                            age = age,
                            sex = gender,
                            location = cleanLocation,
                            online = isOnline,
                            uid = uid
                        ),
                        request = false
                    ))
                }
            }

            // Runs the same extraction as the friend loop for each request box, except that
            // request is set to true.
            for (element in requestsList) {
                val uid = element.attr("id").replace("friend_", "").trim().toString()
                val image = element.select("img.thumb").firstOrNull()?.attr("src")

                // User info box
                val names = element.select("div[class*=user_info]").firstOrNull()
                if (names != null) {
                    val onlineImage = names.select("img.status").firstOrNull()?.attr("src")
                    val isOnline = (onlineImage != null && onlineImage.contains("online"))

                    val username =
                        names.select("a").firstOrNull()?.attr("href")?.replace("/", "")?.trim()?.toString()

                    val gender = if (names.select("a").first()!!.attr("class").contains("female")) {
                        "female"
                    } else {
                        "male"
                    }

                    val location = names.select("div.location")
                        .select("img").firstOrNull()?.attr("src")

                    val cleanLocation = names.select("div.location")
                        .text()?.trim().toString()

                    val age = names.text()?.trim().toString()
                        .replace(cleanLocation, "")
                        .replace("\n", "")
                        .trim().toString()

                    items.add(Friend(
                        id = null,
                        userInfo = GenericUserInfo(
                            picture = image,
                            flag = location,
                            username = username,
                            age = age,
                            sex = gender,
                            location = cleanLocation,
                            online = isOnline,
                            uid = uid
                        ),
                        request = true
                    ))
                }
            }

        }
        catch (e: Exception) {}


        return ApiResponse("Successfully parsed friends page.", true, items)

    }

    /**
     * Reads the logged-in user's header from a full page: the thumbnail, name, gender, hidden uid
     * and four unread counters. The thumbnail image and div.hidden-uid must exist, or first()!!
     * throws.
     */
    fun parseHome(page: HtmlBody): ApiResponse<LoggedInUser> {
        val document = Jsoup.parse(page.html)

        // needVerification is true or false when a div.msg_info exists, and null when it does not.
        val isUnverified = document.select("div.msg_info").firstOrNull()
            ?.text()
            ?.contains("Please confirm your email address")

        val image = document.select("div#acctTopWelcomeThumb > a > img").first()!!.attr("src")
        val username = document.select("div#acctTopWelcomeThumbLink").text()

        // gender is "female" when the class attribute of the links under the name div contains
        // "female", and "male" otherwise, including when there is no link.
        val gender = if (document.select("div#acctTopWelcomeThumbLink > a").attr("class").contains("female")) {
            "female"
        } else {
            "male"
        }

        val uid = document.select("div.hidden-uid").first()!!.text()

        // A default SessionBody is attached, and nothing from the page is put into it here.
        val cookie = SessionBody()

        val newCounts = NewCounts()

        // Each counter span has its parentheses and '+' removed. For example, "(12+)" gives "12"
        // and then 12.
        val newMessagesText = document.select("span#pmNewCnt").text().trim().toString()
            .replace("(", "")
            .replace(")", "")
            .replace("+", "")

        val newPhotoHitsText = document.select("span#phNewCnt").text().trim().toString()
            .replace("(", "")
            .replace(")", "")
            .replace("+", "")

        val newFriendRequestsText = document.select("span#frNewCnt").text().trim().toString()
            .replace("(", "")
            .replace(")", "")
            .replace("+", "")

        val newWallPostsText = document.select("span#wpNewCnt").text().trim().toString()
            .replace("(", "")
            .replace(")", "")
            .replace("+", "")

        // An empty or missing span leaves that counter at its NewCounts default. Text that is not
        // a number makes Integer.parseInt throw a NumberFormatException.
        if(newMessagesText.length != 0) {
            newCounts.pmNewCnt = Integer.parseInt(newMessagesText)
        }

        if(newPhotoHitsText.length != 0) {
            newCounts.phNewCnt = Integer.parseInt(newPhotoHitsText)
        }

        if(newFriendRequestsText.length != 0) {
            newCounts.frNewCnt = Integer.parseInt(newFriendRequestsText)
        }

        if(newWallPostsText.length != 0) {
            newCounts.wpNewCnt = Integer.parseInt(newWallPostsText)
        }

        val prof = LoggedInUser(
            username = username,
            picture = image,
            sessionBody = cookie,
            uid = uid,
            needVerification = isUnverified,
            newCounts = newCounts,
            gender = gender
        )

        return ApiResponse("Successfully parsed account page.", true, prof)
    }

    /**
     * Yields one MessageThread per div.pm_thread, plus a paging marker. Each thread needs a
     * div.tui_last_time, an a.th_snippet and a link under div.th_user_thumb, or first()!! throws.
     */
    fun parseMessages(page: HtmlBody): ApiResponse<MessagesPage> {

        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<MessageThread>()

        // Get max msg ID
        val threadsLeftMessagesElement = document.select("div#threads_left").firstOrNull()
        var maxMsgId: String? = null
        // maxMsgId is null when there is no div#threads_left, and "" when that div has no
        // data-max-msg-id attribute.
        if(threadsLeftMessagesElement != null) {
            maxMsgId = threadsLeftMessagesElement.attr("data-max-msg-id")
        }

        // Find message threads
        val messageElems = document.select("div.pm_thread")

        for (element in messageElems) {

            // System message?
            val thumb = element.select("img.snippet_thumb").firstOrNull()
            // A thread without a snippet thumbnail is marked as a system message. The flag is true
            // or null, never false.
            val isSystemMessage: Boolean? = if (thumb == null) {
                true
            } else {
                null
            }

            // The thread id is the element id with "thread_" removed. For example, "thread_5"
            // gives "5".
            val threadId = element.attr("id").replace("thread_", "")

            val timeText = element.select("div.tui_last_time")
                .first()!!
                .text()

            val previewText = element.select("a.th_snippet")
                .first()!!
                .text()

            // The unread badge loses its '+'. For example, "9+" gives "9". An empty badge turns
            // into a null count.
            val unreadFlags = element.select("div.pm_new_circle")
                .text()
                .replace("+", "")
                .trim().toString()

            var unreadFlagsNumber: String? = unreadFlags
            if (unreadFlagsNumber!!.isEmpty()) {
                unreadFlagsNumber = null
            }

            // Special check for system messages...
            if(isSystemMessage == null) {
                val unreadSystemElem = element.select("a.pm_new").firstOrNull()
                if(unreadSystemElem != null) {
                    unreadFlagsNumber = "1"
                }
            }

            // Find out if user is currently online
            val isOnlineElem = element.select("i.online-now")
            // Online is reported as true or null, never false.
            var isOnline: Boolean? = if (isOnlineElem.firstOrNull() == null) {
                false
            } else {
                true
            }

            if (isOnline == false) {
                isOnline = null
            }

            // The raw class attribute of the thumbnail link is stored as the sex field without
            // being mapped to "male" or "female".
            val gender = element.select("div.th_user_thumb > a").first()!!.attr("class")

            // Kotlin string concatenation turns a null src into the literal "https:null", so
            // picture and flagPicture are never null.
            val picture = "https:" + element.select("img.thumb").firstOrNull()?.attr("src")

            val flagPicture = "https:" + element.select("div.tui_flag > img").firstOrNull()?.attr("src")

            // The age is read first and its span is then removed from the parsed tree, so it no
            // longer appears in the text of any containing element read afterwards. Swapping these
            // two lines would lose the age.
            val age = element.select("span.tui_age").firstOrNull()?.text()?.replace(",", "")?.trim()?.toString()
            element.select("span.tui_age").firstOrNull()?.remove()

            val username = element.select("div.tui_username").firstOrNull()?.text()

            // The location is the last div.tui_el in the thread, or null when there is none.
            val location = element.select("div.tui_el").lastOrNull()?.text()

            // received is true only when the snippet thumbnail's src equals the src of the first
            // img.thumb. Otherwise it is null. uid is always "".
            items.add(
                MessageThread(
                    id = threadId,
                    sentAt = timeText,
                    message = previewText,
                    userInfo = GenericUserInfo(
                        picture = picture,
                        flag = flagPicture,
                        username = username,
                        age = age,
                        sex = gender,
                        location = location,
                        online = isOnline,
                        uid = ""
                    ),
                    newCount = unreadFlagsNumber,
                    isSystemMessage = isSystemMessage,
                    received = if (thumb != null && thumb.attr("src") == element.select("img.thumb").firstOrNull()?.attr("src")) true else null
                )
            )
        }

        return ApiResponse("Successfully parsed account page.", true, MessagesPage(items, maxMsgId))

    }

    /**
     * Builds a photo page: the full-size image URL, the album id taken from the back link, and one
     * UserComment per comment. The photo link and the album back link must exist. The album title
     * and the fourth PhotoPage argument are always "".
     */
    fun parsePhoto(page: HtmlBody): ApiResponse<PhotoPage> {

        val document = Jsoup.parseBodyFragment(page.html)

        // The full-size URL is inside the inline style. For example, "background-image:
        // url(//host/p.jpg)" gives "https://host/p.jpg".
        val bigImageUrl = "https:" + document.select("div.photoBox > a").first()!!
            .attr("style")
            .substringAfter("url(")
            .substringBefore(")")

        val albumBacklink = document.select("div.pdAlbum > a").first()!!
            .attr("href")

        val albumBacklinkTitle = ""

        // The album id lies between "aid=" and the next '&'. For example,
        // "/app/album?aid=12&uid=3" gives "12". With no '&', the rest of the href is kept.
        val albumBacklinkId = albumBacklink
            .substringAfter("aid=")
            .substringBefore("&")

        var items = ArrayList<UserComment>()

        // Find comment elements
        val commentElements = document.select("div.cmt")

        for (element in commentElements) {

            // Every comment needs a div.cmtContainer, and later a div.cmtBody inside it, or
            // first()!! throws.
            val cmtBody = element.select("div.cmtContainer").first()!!

            // Parse thumbnail. If it's an inactive user this req'd a special case
            var thumbLinks = element.select("span.cmtThumb")
            var pictureUrl: String
            var cleanName: String
            var gender: String
            var cleanLocation: String
            var pictureUrlLoc: String

            val cmtUserTypeCheck = thumbLinks.firstOrNull()
            // A span.cmtThumb marks an inactive user, which gets the placeholder values in the
            // else branch. Otherwise the thumbnail is an a.cmtThumb, and the name, gender,
            // location and pictures are read from the header.
            if(cmtUserTypeCheck == null) {
                thumbLinks = element.select("a.cmtThumb")

                // Parse comment header
                val activeUserLinks = cmtBody.select("div")
                    .first()!!

                gender = if (activeUserLinks.select("a").first()!!.attr("class").contains("female")) {
                    "female"
                } else {
                    "male"
                }

                // attr on a selection reads the first matching element. The name is its href with
                // every '/' removed, for example "/anna" gives "anna".
                cleanName = thumbLinks
                    .attr("href")
                    .replace("/", "")

                // The container text loses the name, every ", " and every newline. The date is
                // then taken from what remains.
                cleanLocation = activeUserLinks.text()
                    .replace(cleanName, "")
                    .replace(", ", "")
                    .replace("\n", "")

                // Parse tnurl
                pictureUrlLoc = activeUserLinks.select("img").first()!!.attr("src")

                // Parse picture tn
                pictureUrl = thumbLinks.select("img").first()!!.attr("src")
            }

            else {
                // Inactive users keep only their thumbnail picture, and every other field gets a
                // fixed placeholder.
                gender = ""
                cleanName = "Inactive User"
                cleanLocation = ""
                pictureUrlLoc = ""
                pictureUrl = cmtUserTypeCheck.select("img").first()!!.attr("src")
            }

            // Parse links
            var commentId = ""
            var uid = ""
            val commentInfoElement = cmtBody.select("div.cmtMsgLinks > a").firstOrNull()
            // The comment's first message link gives both ids. For example, "?cid=5&pid=9&uid=3"
            // gives commentId "5", the text between "cid=" and "&pid", and uid "3", everything
            // after "uid=". Without that link, both stay "".
            if (commentInfoElement != null) {
                val commentLink = commentInfoElement.attr("href")

                commentId = commentLink
                    .substringAfter("cid=")
                    .substringBefore("&pid")

                uid = commentLink.substringAfter("uid=")
            }

            // Parse text
            val commentText = cmtBody.select("div.cmtBody")
                .first()!!
                .text()

            // Parse date text
            val dateText = cleanLocation.
            replace(commentText, "")
                .replace("Delete Mark Spam", "")

            // dateText is what remains of the header text after removing the comment body and the
            // "Delete Mark Spam" link labels, and it is stored in the age field. The location is
            // null and online is false.
            val cmtUserInfo = GenericUserInfo(picture = pictureUrl, flag = pictureUrlLoc, username = cleanName, age = dateText, sex = gender, location = null, online = false, uid = uid)
            items.add(UserComment(cmtUserInfo, commentId, commentText, ""))
        }

        return ApiResponse("Successfully parsed account page.", true, PhotoPage(bigImageUrl, albumBacklinkTitle, albumBacklinkId, "", items))

    }

    /**
     * Returns the trimmed text of span#phDesc as the photo description, or "" when that span is
     * missing.
     */
    fun parsePhotoDetails(page: HtmlBody): ApiResponse<PhotoEdit> {

        val document = Jsoup.parseBodyFragment(page.html)

        var photoDescription = ""

        val descElem = document.select("span#phDesc")
            .firstOrNull()

        if (descElem != null) {
            photoDescription = descElem.text().trim().toString()
        }

        return ApiResponse("Successfully parsed account page.", true,
            PhotoEdit(photoDescription)
        )

    }

    /**
     * Builds a full profile from one page by reading many optional sections, each left at "" or
     * empty when absent. The username is not read from the page but from extraString, which must
     * be non-null. The parsed tree is changed along the way, because edit links and stats links
     * are removed before their surrounding text is read.
     */
    fun parseProfile(page: HtmlAndExtraStringBody): ApiResponse<Profile> {

        val document = Jsoup.parseBodyFragment(page.html)

        var profileSpeakEl = ArrayList<ProfileLanguage>()
        var profileLearningEl = ArrayList<ProfileLanguage>()
        var lfor = ArrayList<String>()

        var cleanName: String
        var name = ""
        var uid = ""
        var gender: String
        var occupation = ""
        var relationshipStatus = ""
        var education = ""
        var cityTextLoc = ""
        var cityPictureUrlLoc = ""
        var hometownPictureUrlLoc = ""
        var hometownTextLoc = ""
        var age = ""
        var lastOnline = ""
        var pictureUrl = ""
        var aboutUser = ""
        var alertMessage = ""
        var profParagraph = ""
        // isBlocked, isBookmarked and isFriend stay false unless div#prof-action-links is found
        // further down.
        var isBlocked = false;

        // Prefer the uid from the action links, fall back to the hidden uid
        uid = document.select("div#prof-action-links").firstOrNull()?.select("a")?.first()?.attr("href")?.substringAfter("uid=")
            ?: document.select("div.hidden-uid").first()!!.text()

        // extraString!! throws a NullPointerException when the caller passes no username.
        cleanName = page.extraString!!

        // Parse thumbnail
        val thumbnailElement = document.select("div#profPhotos").firstOrNull()

        // The picture is the first img in div#profPhotos, or "" when that div is missing.
        if (thumbnailElement != null) {
            pictureUrl = thumbnailElement.select("img").first()!!.attr("src")
        }

        // Parse locations
        val profileLocations = document.select("div.profLocation")
        // Each location block is classified by the bracketed marker in its text, and the marker
        // stays in the stored text. The combined "[Current City & Hometown]" block fills only the
        // city fields. A later block of the same kind overwrites an earlier one. Every matched
        // block needs an img, or first()!! throws.
        for (location in profileLocations) {
            if (location.text().contains("[Current City & Hometown]")) {
                cityTextLoc = location.text().trim().toString().replace("\n", " ")
                cityPictureUrlLoc = location.select("img").first()!!.attr("src")
            }

            else if (location.text().contains("[Current City]")) {
                cityTextLoc = location.text().trim().toString().replace("\n", " ")
                cityPictureUrlLoc = location.select("img").first()!!.attr("src")
            }

            else if (location.text().contains("[Hometown]")) {
                hometownTextLoc = location.text().trim().toString().replace("\n", " ")

                hometownPictureUrlLoc = location.select("img").first()!!.attr("src")
            }
        }

        // Parse last online
        val lastOnlineElement = document.select("div.profOnlineStatus").firstOrNull()

        if (lastOnlineElement != null) {
            lastOnline = lastOnlineElement.text().trim().toString()
        }

        // Falls back to div.profDataTop when the page has no div.profileBox, for the thumbnail and
        // the about text read next.
        var profileBox = document.select("div.profileBox").firstOrNull()
        if(profileBox == null) {
            profileBox = document.select("div.profDataTop").first()
        }

        // Parse thumbnail for new profile
        val tnUrl = profileBox!!.select("img").first()!!.attr("src")

        // gender is inferred from the thumbnail URL: "female" if it contains that word, and "male"
        // otherwise.
        gender = if (tnUrl.contains("female")) {
            "female"
        } else {
            "male"
        }

        aboutUser = profileBox.select("p").first()!!.text().trim().toString().replace("\n", " ")

        // Parse name and age
        val nameAndAge = document.select("div.profileBox").first()!!.ownText()

        // ownText excludes text inside child elements. The first two comma-separated parts give
        // the name and the age without "y.o.". For example, "anna, 25 y.o." gives "anna" and "25".
        // Without a comma, both stay "".
        if (nameAndAge.contains(",")) {

            name = nameAndAge.split(",").get(0).trim().toString()

            age = nameAndAge.split(",").get(1).replace("y.o.", "").trim().toString()
        }

        // Parse status message
        val statusMessageElement = document.select("div#prStatMsgBody").firstOrNull()

        var statusMessage = ""
        var statusMessageLastUpdated = ""

        // The status text and its last-updated note are read only when div#prStatMsgBody exists.
        // The note loses its " - " separator.
        if (statusMessageElement != null) {
            statusMessage = statusMessageElement.select("span#prStatMsgTxt").text()
            val statusMessageLastUpdatedElement = statusMessageElement.select("span.prStatUpdated").firstOrNull()
            if(statusMessageLastUpdatedElement != null) {
                statusMessageLastUpdated = statusMessageLastUpdatedElement.text().replace(" - ", "")
            }
        }

        // Parse speaks box
        val allSpeakHeaders = document.select("h3").toList().filter { it.text() == "Speaks" }

        // Only the first h3 whose text is exactly "Speaks" is used. Its parent's a.profLang links
        // are the languages. Each link needs both a flag image and a level image, and its text is
        // the language name.
        if (allSpeakHeaders.isNotEmpty()) {
            val speaks = allSpeakHeaders[0]

            // Loop through all listed languages
            var languages = speaks.parent()!!.select("a.profLang")
            for (language in languages) {
                val languageImg = language.select("img.langFlag").first()!!.attr("src")
                val languageImgLoc = language.select("img.proflLevel").first()!!.attr("src")
                val languageText = language.text().trim().toString()

                profileSpeakEl.add(ProfileLanguage(languageImg, languageText, languageImgLoc))
            }
        }

        // Parse learning box
        val allLearningHeaders = document.select("h3").toList().filter { it.text() == "Learning" }

        // Works the same as the Speaks section, but starts from the first h3 whose text is exactly
        // "Learning".
        if (allLearningHeaders.isNotEmpty()) {
            val learns= allLearningHeaders[0]

            // Loop through all listed languages
            var learnings = learns.parent()!!.select("a.profLang")
            for (item in learnings) {
                val languageImg = item.select("img.langFlag").first()!!.attr("src")
                val languageImgLoc = item.select("img.proflLevel").first()!!.attr("src")
                val languageText = item.text().trim().toString()

                profileLearningEl.add(ProfileLanguage(languageImg, languageText, languageImgLoc))
            }
        }

        // Parse lfor box
        val allLforElements = document.select("div.lfor")

        // Each div.lfor contributes its trimmed text, in page order.
        for (item in allLforElements) {
            lfor.add(item.text().trim().toString())
        }

        // Parse education - need to remove heading first
        val allEducationHeaders = document.select("h3").toList().filter { it.text() == "Education" }

        // The value is the parent's whole text with every occurrence of the heading word removed,
        // so the same word inside the value is removed as well.
        if (allEducationHeaders.isNotEmpty()) {
            val eduField = allEducationHeaders[0]

            education = eduField.parent()!!.text().replace("Education", "").trim().toString()
        }

        // Parse occupation - need to remove heading first
        val allOccupationHeaders = document.select("h3").toList().filter { it.text() == "Occupation" }

        // Uses the same heading-removal approach as the education section.
        if (allOccupationHeaders.isNotEmpty()) {
            val occField = allOccupationHeaders[0]

            occupation = occField.parent()!!.text().replace("Occupation", "").trim().toString()
        }

        // Parse relationship status - need to remove heading first
        val allRelStatHeaders = document.select("h3").toList().filter { it.text() == "Relationship status" }

        // Uses the same heading-removal approach, with the two-word heading.
        if (allRelStatHeaders.isNotEmpty()) {
            val relField = allRelStatHeaders[0]

            relationshipStatus = relField.parent()!!.text().replace("Relationship status", "").trim().toString()
        }

        // Parse prof data box (separate into categories)
        val rawHtml = document.select("div.profDataBox").first()!!
        // The edit-link divs are removed from the parsed tree before any section HTML is read, so
        // they never reach profParagraph. div.profDataBox itself must exist.
        rawHtml.select("div.prEdLnk").remove()

        val headings = rawHtml.select("h2")
        val sectionTexts = rawHtml.select("div.profDataBoxText")

        // Each h2 heading is paired by index with the div.profDataBoxText at the same position, so
        // there must be at least as many text boxes as headings or sectionTexts[i] throws. Sections whose
        // text is empty are left out, and each kept one adds "<h2>heading</h2>" followed by its
        // inner HTML.
        headings.withIndex().forEach { (i, value) ->
            if(sectionTexts[i].text().length > 0) {
                profParagraph +=  "<h2>" + value.html() + "</h2>"
                profParagraph += sectionTexts[i].html()
            }
        }

        // Parse map loc
        val mapLocElements = document.select("div#profRightMapTxt")
        // The map location text has its newlines turned into spaces, and is "" when
        // div#profRightMapTxt is missing.
        val mapLoc = if (mapLocElements.firstOrNull() == null) {
            ""
        } else {
            mapLocElements.first()!!.text().replace("\n", " ")
        }

        // Parse profile stats (can remove links)
        val statsElements = document.select("div.profBotStat")
        // The stats links are removed first, so that their text drops out of the combined text
        // before the fixed phrase is stripped.
        statsElements.select("a").remove()

        val stats = statsElements.text().trim().toString().replace("'s profile has been viewed", "")

        // Parse alertbox (blocks/etc)
        val alertboxElement = document.select("div#alert_bar").firstOrNull()

        // Only the specific privacy restriction is turned into a message. Any other alert text
        // leaves alertMessage as "".
        if (alertboxElement != null) {
            val alertboxText = alertboxElement.text()
            if (alertboxText.contains("privacy settings do not allow you to contact them")) {
                alertMessage = "This user's privacy settings do not allow you to contact them."
            }
        }

        // Parse bookmark/unbookmark (are we friends...)
        var isBookmarked = false
        var isFriend = false
        val actionLinks = document.select("div#prof-action-links").firstOrNull()
            ?.select("a")
        // The three flags depend on link position alone: index 1 for bookmark, 2 for friend and 4
        // for block. So the block needs at least five links, or get throws an
        // IndexOutOfBoundsException. A flag is true only when its link reads exactly "Unbookmark",
        // "Unfriend" or "Unblock".
        if (actionLinks != null) {
            var linkText = actionLinks[1].text().trim().toString()
            isBookmarked = linkText == "Unbookmark"

            linkText = actionLinks.get(2).text().trim().toString()
            isFriend = linkText == "Unfriend"

            // Parse block status
            linkText = actionLinks.get(4).text().trim().toString()
            isBlocked = linkText == "Unblock"
        }

        // The current city's image and text become flag and location. online is null.
        val user = GenericUserInfo(picture = pictureUrl, flag = cityPictureUrlLoc, username = cleanName, age = age, sex = gender, location = cityTextLoc, online = null, uid = uid)

        // The arguments are positional and must follow the Profile constructor's order. The null
        // sits between mapLoc and aboutUser.
        val prof =
            Profile(user, name, hometownTextLoc, hometownPictureUrlLoc, lastOnline, statusMessage, statusMessageLastUpdated, lfor, profileSpeakEl, profileLearningEl, education, occupation, relationshipStatus, profParagraph, mapLoc, null, aboutUser, stats, alertMessage, isFriend, isBlocked, isBookmarked)
        return ApiResponse("Successfully parsed account page.", true, prof)

    }

    /**
     * Yields one ProfileView per visitor entry found under the body in a div whose class contains
     * view_list. Missing user or location parts become "" instead of throwing.
     */
    fun parseProfileViews(page: HtmlBody): ApiResponse<List<ProfileView>> {

        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<ProfileView>()

        // Find profile view entries
        val elementsList = document.body().select("div[class*=view_list]")

        for (element in elementsList) {

            val image = element.select("img.thumb").firstOrNull()?.attr("src")

            val profLocation = element.select("div.location").firstOrNull()

            // The location text and its flag image are read together. The image is the first img's
            // src with "http:" rewritten to "https:", and "" when there is none.
            val (profLocationImage, profLocationText) = if (profLocation != null) {
                val profLocationText = profLocation.text()?.trim().toString()

                val profLocationImage = profLocation.select("img")
                    .attr("src")
                    .replace("http:", "https:")

                Pair(profLocationImage, profLocationText)
            } else {
                Pair("", "")
            }

            val user = element.select("div.user_info").firstOrNull()

            // The name and raw class come from user_info's first link. The age is the remaining
            // user_info text after removing the name and the location text. For example, "anna 25
            // Oslo, Norway" gives "25".
            val (userName, userAge, userClass) = if (user != null) {
                val userTmp = user.select("a").firstOrNull()
                if(userTmp != null) {
                    val userName = userTmp.text()
                    val userClass = userTmp.attr("class")
                    val userAge = user.text()
                        .replace(userName, "")
                        .replace(profLocationText, "")
                        .trim().toString()
                    Triple(userName, userAge, userClass)
                } else {
                    Triple("", "", "")
                }
            } else {
                Triple("", "", "")
            }

            // The bottom text loses the "View" and "Block User" labels and every '|'. For example,
            // "View | Block User 2 days ago" gives "2 days ago".
            var dateText = element.select("div.vBottomTxt").text()
            if(!dateText.isNullOrEmpty()) {
                dateText = dateText.replace("View", "")
                    .replace("|", "")
                    .replace("Block User", "")
                    .trim().toString()
            }

            val deleteLink = element.select("a.confirm").attr("href")
            // The uid is the block link's href with its fixed prefix removed. For example,
            // "/app/block?uid=77" gives "77". A missing link gives "".
            val uid = deleteLink.replace("/app/block?uid=", "")

            items.add(
                ProfileView(
                    userInfo = GenericUserInfo(
                        picture = image,
                        flag = profLocationImage,
                        username = userName,
                        age = userAge,
                        location = profLocationText,
                        sex = userClass,
                        online = null,
                        uid = uid,
                    ),
                    date = dateText,
                )
            )

        }

        return ApiResponse("Successfully parsed account page.", true, items)

    }

    /**
     * Reads search results and, on the first call, the filter choices. div#sResTitle must exist,
     * because its box text decides whether the result count was capped ("more than" anywhere,
     * case-insensitive). Results are read on every call. The four filter lists stay empty unless
     * extraString equals "init".
     */
    fun parseSearch(page: HtmlAndExtraStringBody): ApiResponse<SearchResponse> {

        val document = Jsoup.parseBodyFragment(page.html)

        // Create lists ahead of time
        val countries = ArrayList<NameValueTuple>()
        val languages = ArrayList<NameValueTuple>()
        val continentsUnchecked = ArrayList<NameValueTuple>()
        val lforsUnchecked = ArrayList<NameValueTuple>()
        val items = ArrayList<SearchResult>()

        // Determine if max was reached
        val maxUserFoundElement = document.select("div#sResTitle").first()!!.select("div.boxText")
        val maxUserFound = maxUserFoundElement.text().lowercase(Locale.getDefault()).contains("more than")

        // On "init", continents and looking-for options come from fixed lists. Countries and
        // languages come from the page's multi-select options, and both of those selects must
        // exist then.
        if (page.extraString == "init") {
            // Continents unchecked
            continentsUnchecked.add(NameValueTuple("Africa", "AF"))
            continentsUnchecked.add(NameValueTuple("Asia", "AS"))
            continentsUnchecked.add(NameValueTuple("Europe", "EU"))
            continentsUnchecked.add(NameValueTuple("North America", "NA"))
            continentsUnchecked.add(NameValueTuple("Australia/Oceania", "OC"))
            continentsUnchecked.add(NameValueTuple("South America", "SA"))

            // LFORS unchecked
            lforsUnchecked.add(NameValueTuple("Postal pen pals", "lfor_snail"))
            lforsUnchecked.add(NameValueTuple("Language practice", "lfor_langex"))
            lforsUnchecked.add(NameValueTuple("Friends", "lfor_friend"))
            lforsUnchecked.add(NameValueTuple("Meeting in person", "lfor_meet"))
            lforsUnchecked.add(NameValueTuple("Flirting and romance", "lfor_relation"))

            // Countries unchecked
            val countryOptions = document.select("select[name=countries[]]").first()!!.select("option")
            for (country in countryOptions) {

                // Options whose value is exactly "---" are skipped, and every other option keeps
                // its label and value.
                if (country.attr("value") != "---") {
                    val countryName = country.text()
                    val countryValue = country.attr("value")

                    countries.add(NameValueTuple(countryName, countryValue))
                }
            }

            // Languages unchecked
            val languageOptions = document.select("select[name=languages[]]").first()!!.select("option")
            for (language in languageOptions) {

                if (language.attr("value") != "---") {
                    val languageName = language.text()
                    val languageValue = language.attr("value")

                    languages.add(NameValueTuple(languageName, languageValue))
                }
            }
        }


        // Parse res boxes from page to display to user
        val resBoxes = document.select("div.sResInner")
        for (resBox in resBoxes) {

            // The uid is the name attribute of the box's first link. The box also needs an
            // a.sResThumb with an img and a b element containing a link, or first()!! throws.
            val uid = resBox.select("a").first()!!.attr("name")

            val image = resBox.select("a.sResThumb").first()!!.select("img").first()!!.attr("src")

            val lastOnline = resBox.select("div.sResLastOnline").text().trim().toString()

            val joined = resBox.select("div.sResJoined").text()

            val username = resBox.select("b").first()!!.select("a").first()!!.text()

            val usernameClass = resBox.select("b").first()!!.select("a").first()!!.attr("class")

            val age = resBox.select("div.sResMainTxt").text().trim().toString()

            // The flag is the src of the first img whose src contains "images/flags", or "" when
            // there is none.
            val flagImage = resBox.select("img[src*=images/flags]").attr("src")

            val cityEl = resBox.select("a[href*=search?city]").firstOrNull()
            val countryEl = resBox.select("a[href*=search?countries]").firstOrNull()

            // The location is "City, Country" only when both the city link and the country link
            // exist. Otherwise it is "".
            val city = if (cityEl != null && countryEl != null) {
                val cityName = cityEl.text().trim().toString()
                val country = countryEl.text().trim().toString()
                "$cityName, $country"
            } else {
                ""
            }

            // What remains of the main text after removing the age line, the username and the
            // combined location is stored as the user's age field. The age line itself goes to
            // SearchResult separately.
            val profileText = resBox.select("div.sResMain").text()
                .replace(age, "")
                .replace(username, "")
                .replace(city, "")
                .trim().toString()

            items.add(
                SearchResult(
                    GenericUserInfo(
                        uid = uid,
                        picture = image,
                        flag = flagImage,
                        username = username,
                        age = profileText,
                        location = city,
                        sex = usernameClass,
                        online = null
                    ),
                    age,
                    lastOnline,
                    joined
                )
            )
        }

        return ApiResponse("Successfully parsed account page.", true,
            SearchResponse(maxUserFound, countries, continentsUnchecked, languages, lforsUnchecked, items)
        )

    }

    /**
     * Yields one UserComment per wall post whose message contains a wp-user-link block. Other
     * posts are skipped. Each kept post needs a span in the user link and a div.wall_thumb, or
     * first()!! throws.
     */
    fun parseWall(page: HtmlBody): ApiResponse<List<UserComment>> {
        val document = Jsoup.parseBodyFragment(page.html)

        val items = ArrayList<UserComment>()

        // Find wall posts on this page
        val elementsList = document.body().select("div.wall_post")

        for (element in elementsList) {


            val message = element.select("div.wall_post_msg").firstOrNull()

            val userLink = message?.select("div.wp-user-link")?.firstOrNull()

            if (message != null && userLink != null) {
                val name = userLink.select("a").firstOrNull()?.text()

                // gender is null when the user link has no anchor. Otherwise it is "female" when
                // the class contains that word, and "male" in every other case.
                val gender = userLink.select("a").firstOrNull()?.attr("class")?.let {classGender ->
                    if (classGender.contains("female")) {
                        "female"
                    }
                    else {
                        "male"
                    }
                }

                // The poster counts as online when the first span's class contains "online" in any
                // letter case.
                val online = userLink.select("span")
                    .first()!!
                    .attr("class")
                    .lowercase(Locale.getDefault())
                    .contains("online")

                val signature = message.select("span.wp-signature")
                    .firstOrNull()
                    ?.text()
                    ?.trim()
                    ?.toString()

                val imageUrl = element.select("div.wall_thumb")
                    .first()!!
                    .select("img")
                    .firstOrNull()
                    ?.attr("src")

                // A missing or empty thumbnail src falls back to a fixed placeholder image path.
                val image = if (imageUrl.isNullOrEmpty()) {
                    "//th1-eu.ipstatic.net/images/blanks/empty-male-100x100.png"
                } else {
                    imageUrl
                }

                val locationLink = userLink.select("div.wall_post_location").firstOrNull()

                // When a location div exists, its text must have at least three comma-separated
                // parts, or get(2) throws. For example, "Oslo, Oslo, Norway" gives the city "Oslo"
                // and the location "Oslo, Norway". Without the div, both are "".
                val locationText = locationLink?.text()?.trim()?.toString()?.split(",")
                val cityText = if (locationText != null) {
                    locationText.get(0).trim().toString()
                } else {
                    ""
                }
                val location = if (locationText != null) {
                    "${locationText.get(1).trim()}, ${locationText.get(2).trim()}"
                } else {
                    ""
                }
                // A flag src ending in "/16/.png" becomes "". When there is no image, the flag is
                // null.
                val cityUrl = userLink.select("div.wall_post_location").firstOrNull()?.select("img")?.firstOrNull()?.attr("src")?.let { cityPictureUrl ->
                    if (cityPictureUrl.endsWith("/16/.png")) {
                        ""
                    }
                    else {
                        cityPictureUrl
                    }
                }

                // The post id comes from the reply box id with its prefix and suffix removed. For
                // example, "wp_123_reply" gives "123". It is null when there is no reply box.
                val postId = message.select("div[class*=inlineReplyBox]").firstOrNull()?.attr("id")?.replace("wp_", "")?.replace("_reply", "")

                // ownText keeps only the message's direct text, so the user link, the signature
                // and other child elements are left out.
                val text = message.ownText()

                // The city text is stored in the age field and the signature in the date field.
                // uid is null.
                items.add(
                    UserComment(
                        userInfo = GenericUserInfo(
                            picture = image,
                            flag = cityUrl,
                            username = name,
                            age = cityText,
                            sex = gender,
                            location = location,
                            online = online,
                            uid = null
                        ),
                        id = postId,
                        comment = text,
                        date = signature
                    )
                )
            }

        }

        return ApiResponse("Successfully parsed account page.", true, items)

    }
}
