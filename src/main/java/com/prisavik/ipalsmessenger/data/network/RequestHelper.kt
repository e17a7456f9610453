package com.prisavik.ipalsmessenger.data.network

import com.google.gson.Gson
import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.request.SessionBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.data.network.model.response.ChatMessages
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen
import com.prisavik.ipalsmessenger.data.network.model.response.City
import com.prisavik.ipalsmessenger.data.network.model.response.Constants
import com.prisavik.ipalsmessenger.data.network.model.response.Cookie
import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import com.prisavik.ipalsmessenger.data.network.model.response.FilesUser
import com.prisavik.ipalsmessenger.data.network.model.response.ForgotPassResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Friend
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.network.model.response.Message
import com.prisavik.ipalsmessenger.data.network.model.response.MessagePage
import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import com.prisavik.ipalsmessenger.data.network.model.response.Messenger
import com.prisavik.ipalsmessenger.data.network.model.response.MyUserAboutMeEdit
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.data.network.model.response.UserInfo
import com.prisavik.ipalsmessenger.data.network.model.response.UserStats
import com.prisavik.ipalsmessenger.data.prefs.Prefs

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

/**
 * Every public method returns the Disposable of its request, and disposing it is up to the caller.
 * Results reach RequestCallback on the Android main thread because of the final observeOn.
 */
object RequestHelper {


    /**
     * Turns a raw Retrofit response into exactly one callback. A non-2xx status or a missing body
     * gives the localized failed_to_receive_data message.
     */
    internal fun <T> deliverCallback(response: Response<ApiResponse<T>>, callback: RequestCallback<T>) {
        if (response.isSuccessful) {
            // A 2xx reply with a null body counts as a failure, not as success with no data.
            val apiResponse: ApiResponse<T> = response.body() ?: return callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
            // success is compared with true, so a null flag counts as failure and ends in onError
            // with the server message.
            if (apiResponse.success == true) {
                callback.onSuccess(apiResponse.data, apiResponse.message)
                return
            }
            callback.onError(apiResponse.message)
        } else {
            callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
        }
    }

    /**
     * This overload is for an already parsed ApiResponse. It applies the same rule: only success
     * == true reaches onSuccess, and data and message are passed as they are.
     */
    internal fun <T> deliverCallback(apiResponse: ApiResponse<T>, callback: RequestCallback<T>) {
        if (apiResponse.success == true) {
            callback.onSuccess(apiResponse.data, apiResponse.message)
        } else {
            callback.onError(apiResponse.message)
        }
    }

    fun acceptFriendRequest(friendUid: String, callback: RequestCallback<Any>): Disposable {
        // The jar is shared by all calls. It is emptied and refilled from the stored session on
        // the calling thread before the request is built, so the request carries the cookies of
        // the session stored now.
        RestClient.interpalsCookieJar._cookies.clear()
        // Prefs.currentUser()!! throws when no user is stored, so every method written this way
        // requires a logged-in user before it is called.
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            // OkHttp's build() requires name, value and domain. domain() makes the cookie match
            // subdomains of that host as well, unlike hostOnlyDomain().
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.acceptFriendRequest(Prefs.currentUser()!!.sessionBody.csrf,friendUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // The outcome here depends on messengerCookieJar holding cookies for baseUrl,
                    // not on the response body.
                    if (RestClient.messengerCookieJar.getCookies(RestClient.baseUrl).isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({
                }, {
                    // The Throwable's text is not passed on; the caller gets an empty message.
                    callback.onError("")
                })
    }

    fun addAlbum(description: String, title: String, location: String, viewBy: Int, commentBy: Int, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Arguments follow the order the service method declares. Description, location and title
        // come before commentBy and viewBy, which is not this method's parameter order.
        return RestClient.interpalsRetrofitInstance.addAlbum("new", Prefs.currentUser()!!.sessionBody.csrf, description, location, title, commentBy, viewBy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after onComplete or onError, and also on disposal. Because it
                    // follows observeOn, its terminal-event runs happen on the main thread.
                    callback.onSuccess(Any())
                }.subscribe({
                }, {
                    // Throwable.message may be null. Calling toString on a null String? gives the
                    // text "null", not an empty string.
                    callback.onError(it.message.toString())
                })
    }

    fun addContact(username: String, callback: RequestCallback<MessageThread>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // successful is written in map on the computation thread and read in subscribe on the main
        // thread. observeOn passes the item on only after map returns, so subscribe sees the value
        // for that item.
        var successful = false
        return RestClient.interpalsRetrofitInstance.addContact("add_contact", username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    val msgPage = MessagePage(it)
                    successful = msgPage.success == true
                    msgPage
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {

                }.subscribe({
                    val messageThread = it.messageThread
                    // Both conditions are required. A successful page without a thread, or a
                    // thread with success not true, gives onError with an empty message.
                    if (successful && messageThread != null) {
                        callback.onSuccess(messageThread)
                    } else callback.onError("")
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun addFriend(uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.addFriend("submit_request", Prefs.currentUser()!!.sessionBody.csrf, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    val message = MessagePage(it)
                    // Throwing inside map turns a server-side failure into onError carrying the
                    // server's message. A null message reaches the callback as "null".
                    if (message.success == true) return@map Any()
                    else return@map throw Exception(message.message).fillInStackTrace()
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onSuccess(Any())
                }.subscribe({

                },{
                    callback.onError(it.message.toString())
                })
    }

    fun block(uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // No csrf token is passed for this call; only the refreshed cookies go with it.
        return RestClient.interpalsRetrofitInstance.blockUser(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onSuccess(Any())
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())})
    }

    fun bookmark(uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.bookmarkUser(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onSuccess(Any())
                }.subscribe({

                },{
                    callback.onError(it.message.toString())
                })
    }

    fun chat(uid: String, callback: RequestCallback<String>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // threadId stays at its initial value when success is false. success!! and messageThread!!
        // throw on null, and the call ends in onError.
        var threadId = ""
        return RestClient.interpalsRetrofitInstance.chatWithUser("send", uid)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    val resp = ApiResponse(it)
                    if (resp.success!!){
                        val msgPage = MessagePage(resp)
                        threadId = msgPage.messageThread!!.threadId
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                     callback.onSuccess(threadId, "")
                }.subscribe({

                },{
                    callback.onError(it.message.toString())
                })
    }

    fun cityQuery(query: String, callback: RequestCallback<List<City>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.city(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    deliverCallback(it, callback)
                },  {
                    // errors of the city lookup are ignored
                })
    }

    /**
     * blockUser equal to 1 picks the blocked message. Any other value is reported as a deleted
     * thread.
     */
    fun deleteOrBlockThread(threadId: String, blockUser: Int, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        var successful = false
        return RestClient.interpalsRetrofitInstance.deleteOrBlockThread("delete_thread", threadId, blockUser)
                .subscribeOn(Schedulers.io())
                .map {
                    // There is no observeOn before this map, so it runs on the io thread. A null
                    // success flag throws here and leaves successful false.
                    successful = ApiResponse(it).success!!
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (successful) {
                        if (blockUser == 1) callback.onSuccess(Any(), App.appInstance.getString(R.string.user_blocked_successfully))
                        else callback.onSuccess(Any(), App.appInstance.getString(R.string.thread_deleted_successfully))
                    } else {
                        callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                    }
                }.subscribe({
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun editAboutMe(fields: List<NameValueTuple>, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Later tuples with the same name overwrite earlier ones. HashMap also does not keep the
        // order of fields.
        val body = HashMap<String, String>()
        fields.forEach {
            body[it.name] = it.value
        }
        return RestClient.interpalsRetrofitInstance.editAboutMe("update", Prefs.currentUser()!!.sessionBody.csrf, "about", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onSuccess(Any())
                }.subscribe({

                },{
                    callback.onError(it.message.toString())
                })
    }

    fun editPhoto(body: TargetPhotoEditBody, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }

        // The keys are the form field names sent with the request. Values are Any?, so a null
        // coverId is put in as null.
        val map = HashMap<String, Any?>()
        map["todo"] = "save_photo_edits"
        map["photos[]"] = body.pid
        map["aid"] = body.aid
        // The description key carries the photo id. For pid 42 the key is description[42].
        map["description[" + body.pid + "]"] = body.description
        map["album_cover"] = body.coverId
        map["select_mt"] = ""
        map["csrf_token"] = Prefs.currentUser()!!.sessionBody.csrf

        return RestClient.interpalsRetrofitInstance.updatePhoto(map)
                .doOnSubscribe {
                }.subscribeOn(Schedulers.io())
                .map {
                    ApiResponse(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Success is judged by the jar still holding cookies after the call, not by
                    // the parsed response.
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                },{
                    callback.onError(it.message.toString())
                })
    }

    /**
     * Rebuilds the LoggedInUser from the account page using the cookies of the stored session.
     * Safe calls let it run with no stored user; the jar is then empty and the request goes out
     * without cookies.
     */
    fun fastLogin(callback: RequestCallback<LoggedInUser>): Disposable {
        var startDirectLoginFlag = false
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()?.sessionBody?.cookies?.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.account()
                .subscribeOn(Schedulers.io())
                .map {
                    val userStats:UserStats = it.jsStuff!!.myuser
                    val loggedInUser = LoggedInUser(
                            it.iUserId,
                            it.username,
                            it.accountType,
                            it.csrf,
                            0,
                            UserInfo()
                    )
                    val sessionBody = SessionBody (it.csrf, it
                            .csrf!!,
                            it.domain,
                            null,
                            null,
                            RestClient.interpalsCookieJar._cookies.map { Cookie(it.name, it.value) }
                    )
                    loggedInUser.sessionBody = sessionBody
                    loggedInUser.userStats = userStats
                    Prefs.setCurrentUser(loggedInUser)
                    loggedInUser
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (startDirectLoginFlag) callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    // This exact message text switches to the direct-login path. The flag makes
                    // doFinally send onError with an empty message instead of the thrown text. The
                    // match fails if the text changes where it is thrown.
                    if (it.message.toString() == "Cookie was not authenticated") {
                        startDirectLoginFlag = true
                    } else callback.onError(it.message.toString())
                })
    }

    fun fetchAboutMeInfo(callback: RequestCallback<List<NameValueTuple>?>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.aboutMe()
                .subscribeOn(Schedulers.io())
                .map {
                    (it.jsStuff!!.myuser as MyUserAboutMeEdit).about
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun fetchAlbum(uid: String, aid: String, callback: RequestCallback<List<AlbumPhoto>?>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.album(uid, aid)
                .subscribeOn(Schedulers.io())
                .map {
                    (it.jsStuff!!.files as FilesUser).photo
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun fetchAlbumEdit(aid: String, callback: RequestCallback<AlbumEdit>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.albumEditInfo("edit_info", aid)
                .subscribeOn(Schedulers.io())
                .map {
                    AlbumEdit(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun fetchAlbums(uid: String?, callback: RequestCallback<AlbumsPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.albums(uid)
                .subscribeOn(Schedulers.io())
                .map {
                    AlbumsPage(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun fetchChat(threadId:String, lastMsgId:String?, callback: RequestCallback<ChatScreen>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // A non-null lastMsgId selects the paged request. The return inside let leaves fetchChat,
        // so the request without it is never also made.
        lastMsgId?.let {
            return RestClient.interpalsRetrofitInstance.fetchChat("load_messages", threadId, lastMsgId)
                    .subscribeOn(Schedulers.io())
                    .map {
                        ChatScreen(it)
                    }.observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        callback.onError("")
                    }.subscribe({
                        callback.onSuccess(it)
                    }, {
                        callback.onError(it.message.toString())
                    })
        }
        return RestClient.interpalsRetrofitInstance.fetchChat("load_messages", threadId)
                .subscribeOn(Schedulers.io())
                .map {
                    ChatScreen(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun fetchPhoto(pid: String, callback: RequestCallback<PhotoPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.photo(pid)
                .subscribeOn(Schedulers.io())
                .map {
                    PhotoPage(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun fetchProfile(username: String, callback: RequestCallback<Profile>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.profile(username)
                .subscribeOn(Schedulers.io())
                .map {
                    Profile(it, username)
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun filterUsers(username: String, callback: RequestCallback<MessagesPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
       return RestClient.interpalsRetrofitInstance.filterUsers(username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    MessagesPage(it, "")
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun forgotPassword(email: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        var csrf = ""
        // The reset request needs a csrf token, so the index page is fetched first and the token
        // is scraped from its script. The reset call in flatMap runs only after that page has
        // arrived and csrf has been set.
        return RestClient.interpalsRetrofitInstance.index()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map { body ->
                    // the csrf token is embedded in the page script as token = '...'
                    val startPoint = "token = '"
                    // startPoint is 9 characters long. A marker found at index 100 gives offset
                    // 109, which is the first character of the token. If the marker is absent,
                    // indexOf gives -1 and offset becomes 8.
                    val offset = body.indexOf(startPoint) + startPoint.length
                    val endPoint = "'"
                    // end is the first quote at or after offset. For a body starting with token =
                    // 'abc', offset is 9, end is 12 and substring returns abc. If no quote follows
                    // offset, end is -1, substring throws, and the exception reaches onError.
                    val end = body.indexOf(endPoint, offset)
                    val csrf_token = body.substring(offset, end)
                    csrf = csrf_token
                    body.contains("<html")
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    // csrf is a captured var written by the previous map. flatMap gets the same
                    // item only after that map has returned, so the token is already set here.
                    RestClient.interpalsRetrofitInstance.forgotPassword(csrf, email).toObservable()
                }
                .observeOn(Schedulers.computation())
                .map {
                    val restoration = ForgotPassResponse(it)
                    if (restoration.success == true) Any()
                    else Any()
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError(App.appInstance.resources.getString(R.string.failed_to_fetch_data))
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    /**
     * This uses the messenger service, so no session cookies are loaded into the jar first.
     */
    fun getConstants(callback: RequestCallback<Constants>): Disposable {
        return RestClient.messengerRetrofitInstance.getConstants()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({
                    deliverCallback(it, callback)
                }, {error ->
                    callback.onError(error.message.toString())
                })
    }

    fun getEmailAddress(callback: RequestCallback<String>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.getSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    it.toString()
                }.observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })

    }

    fun ignoreFriendRequest(friendUid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.ignoreFriendRequest(Prefs.currentUser()!!.sessionBody.csrf, friendUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onSuccess(Any())
                }.subscribe({
                }, {
                    callback.onError(it.message.toString())
                })
    }

    /**
     * Like getConstants, this goes to the messenger service without loading cookies.
     */
    fun increaseUsage(callback: RequestCallback<Any>): Disposable {
        return RestClient.messengerRetrofitInstance.increaseUsage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({
                    deliverCallback(it, callback)
                }, {error ->
                    callback.onError(error.message.toString())
                })
    }

    fun loadBookmarks(callback: RequestCallback<List<Bookmark>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.bookmarks()
                .subscribeOn(Schedulers.io())
                .map {
                    it.jsStuff!!.bookmarks
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun loadFeed(callback: RequestCallback<List<Feed>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.feed()
                .subscribeOn(Schedulers.io())
                .map {
                    it.jsStuff!!.feed
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun loadFriends(callback: RequestCallback<List<Friend>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.friends()
                .subscribeOn(Schedulers.io())
                .map {
                    it.jsStuff!!.friends
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun loadInitialMessages(withDeletion: Boolean, filter: String, callback: RequestCallback<MessagesPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        // Safe calls let this run with no stored user, in which case the request is sent without
        // cookies.
        Prefs.currentUser()?.sessionBody?.cookies?.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.initialMessages(filter)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    MessagesPage(it, "")
                }.observeOn(Schedulers.io())
                .map { messagesPage ->
                    // clears the unread indicator of every thread
                    messagesPage.messages.map {
                        if (it.unreadCount > 0) {
                            it.unreadCount = 0
                        }
                        return@map it
                    }
                    messagesPage
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {

                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun loadMoreMessages(page: Int, filter: String, maxMsgId: String, callback: RequestCallback<MessagesPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Pages hold 9 threads and page numbers start at 1. Page 1 gives offset 0 and page 3 gives
        // offset 18.
        val offset = (page - 1) * 9
        return RestClient.interpalsRetrofitInstance.loadMoreMessages("more_threads", filter, offset, maxMsgId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    val messagesPage = MessagesPage(it, filter);

                    // Only the first message of page 1 is adjusted. It is marked first unread only
                    // when the filter is "new", and its unread icon is hidden.
                    if (page == 1 && messagesPage.messages.isNotEmpty()) {
                        val msg = messagesPage.messages[0];
                        msg.isFirstUnread = filter == "new"
                        msg.showUnreadIcon = false;
                    }

                    messagesPage
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {

                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun loadPhotoDetails(body: TargetPhotoBody, callback: RequestCallback<PhotoEdit>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.photoEditInfo(body.uid, body.aid, body.pid)
                .subscribeOn(Schedulers.io())
                .map {
                    PhotoEdit(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun loadProfileViews(callback: RequestCallback<List<ProfileView>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.profileViews()
                .subscribeOn(Schedulers.io())
                .map {
                    it.jsStuff!!.views
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun loadWallPosts(uid: String, page: Int, callback: RequestCallback<List<UserComment>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Wall pages hold 10 posts and start at 1. Page 1 gives offset 0 and page 2 gives offset
        // 10.
        return RestClient.interpalsRetrofitInstance.wall(uid, (page - 1) * 10)
                .subscribeOn(Schedulers.io())
                .map {
                    it.jsStuff!!.comments
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    /**
     * Direct login runs in three steps. The index page is fetched for the csrf token, then the
     * credentials are posted with it, then the account page is loaded through fastLogin to build
     * the LoggedInUser. The jar is cleared first so no stored session is sent along.
     */
    fun loginInterpalsDirectly(username: String, password: String, callback: RequestCallback<LoggedInUser>): Disposable {
        var errorLoginFlag = false
        RestClient.interpalsCookieJar._cookies.clear()
        var csrf = ""
        return RestClient.interpalsRetrofitInstance.index()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map { body ->
                    // the csrf token is embedded in the page script as token = '...'
                    val startPoint = "token = '"
                    // This is the same scraping as in forgotPassword. offset is the marker
                    // position plus 9, and end is the next quote. A missing quote makes substring
                    // throw, and that error goes to onError.
                    val offset = body.indexOf(startPoint) + startPoint.length
                    val endPoint = "'"
                    val end = body.indexOf(endPoint, offset)
                    val csrfToken = body.substring(offset, end)
                    csrf = csrfToken
                    true
                }.observeOn(Schedulers.io())
                .flatMap {
                    RestClient.interpalsRetrofitInstance.loginToServer(username,
                            password,
                            csrf)
                            .toObservable()
                }.flatMap {
                    // Only HTTP 200 continues normally, and only when the jar holds cookies after
                    // the login post. A 200 with an empty jar becomes an error carrying
                    // failed_to_receive_data.
                    if (it.code() == 200){
                        if (RestClient.interpalsCookieJar.cookies.isNotEmpty()){
                            RestClient.interpalsRetrofitInstance.fastLogin()
                                    .toObservable()
                        }else Observable.error(Exception(App.appInstance.getString(R.string.failed_to_receive_data)))
                    }else {
                        // Any other status is reported at once as its code text; for example, 401
                        // becomes "401". The chain still goes on to fastLogin. errorLoginFlag
                        // makes doFinally send a further onError with an empty message.
                        callback.onError(it.code().toString())
                        errorLoginFlag = true
                        return@flatMap RestClient.interpalsRetrofitInstance.fastLogin()
                                .toObservable()
                    }
                }.observeOn(Schedulers.computation())
                .map {
                    // jsStuff!! and csrf!! throw when the account page lacks them. The exception
                    // ends the chain in onError.
                    val userStats:UserStats = it.jsStuff!!.myuser
                    val loggedInUser = LoggedInUser(
                            it.iUserId,
                            it.username,
                            it.accountType,
                            it.csrf,
                            0,
                             UserInfo()
                    )
                    // csrf fills both of the first two SessionBody fields. The cookie list is read
                    // back from the jar after all login calls, so the saved session holds whatever
                    // the jar had at that moment.
                    val sessionBody = SessionBody (it.csrf, it
                            .csrf!!,
                            it.domain,
                            null,
                            null,
                            RestClient.interpalsCookieJar._cookies.map { Cookie(it.name, it.value) }
                    )
                    loggedInUser.sessionBody = sessionBody
                    loggedInUser.userStats = userStats
                    // This runs on the computation thread, so the stored user is replaced off the
                    // main thread before onSuccess is delivered.
                    Prefs.setCurrentUser(loggedInUser)
                    return@map loggedInUser
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (errorLoginFlag) {
                        callback.onError("")
                    }
                }.subscribe({ loggedInUser ->
                            callback.onSuccess(loggedInUser)
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun logout(callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    callback.onSuccess(Any())
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun markAllMessagesAsRead(callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.markAllAsRead("mark_all_as_read")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({
                    callback.onSuccess(Any())
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun removeAlbum(aid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.removeAlbum(aid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun removeBookmark(bookmarkUid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.deleteBookmark(bookmarkUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun removeFriend(friend: Friend, friendUid:String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.deleteFriend(Prefs.currentUser()!!.sessionBody.csrf, friendUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun removePhoto(body: TargetPhotoBody, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.removePhoto(body.aid, body.pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun removePhotoComment(cid: String, pid: String, uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.removePhotoComment(cid, pid, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onSuccess(Any())
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun removeWallPost(wallPostUid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.removeWallPost(wallPostUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun search(searchBody: SearchBody, callback: RequestCallback<SearchResponse?>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }

        // Fields with zero, empty or false values are left out of the form.
        val map = HashMap<String, String>()
        map["csrf_token"] = Prefs.currentUser()!!.sessionBody.csrf
        // Result pages hold 20 entries. Page 3 sends offset "40". A page of 0 or less sends no
        // offset at all.
        if (searchBody.page > 0) map["offset"] = ((searchBody.page - 1) * 20).toString()
        if (searchBody.sort.isNotEmpty()) map["sort"] = searchBody.sort
        if (searchBody.age1 > 0) map["age1"] = searchBody.age1.toString()
        if (searchBody.age2 > 0) map["age2"] = searchBody.age2.toString()
        if (searchBody.city > 0) map["city"] = searchBody.city.toString()
        // The boolean filters are sent as "1" when set and are left out otherwise.
        if (searchBody.photoOnly) map["photo"] = 1.toString()
        if (searchBody.onlineOnly) map["online"] = 1.toString()
        if (searchBody.nativeOnly) map["native_only"] = 1.toString()
        if (searchBody.learningKnown) map["learning_known"] = 1.toString()
        // The !! is safe because isNullOrEmpty was false on the line before.
        if (!searchBody.keywords.isNullOrEmpty()) map["keywords"] = searchBody.keywords!!
        if (!searchBody.username.isNullOrEmpty()) map["username"] = searchBody.username!!

        for (s in searchBody.sex) map["sex[]"] = s
        for (c in searchBody.countries) map["countries[]"] = c
        for (c in searchBody.continents) map["continents[]"] = c
        for (l in searchBody.languages) map["languages[]"] = l

        for (lookingForId in searchBody.lookingFor) map["lfor[]"] = lookingForId

        return RestClient.interpalsRetrofitInstance.search(map)
                .subscribeOn(Schedulers.io())
                .map {
                    // The page number is passed as text so the response can be tied to the page
                    // that was requested.
                    SearchResponse(it, searchBody.page.toString(), "")
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError("")
                }.subscribe({
                    // A response that carries a message is treated as an error even though the
                    // request itself succeeded.
                    if (it.message != null){
                        callback.onError(it.message.toString())
                    }else{
                        callback.onSuccess(it)
                    }
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun sendMessage(thread: String, message: String, callback: RequestCallback<ChatScreen>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        var temp_id = ""
        return RestClient.interpalsRetrofitInstance.sendMessage("send_message", thread, message)
                .subscribeOn(Schedulers.io())
                .map {
                    val chatScreen = ChatScreen(it)
                    // Only the first message with STATUS_SENDING is tagged. return@map leaves both
                    // the forEach and the map lambda at once.
                    chatScreen.messages.forEach {
                        if (it.status == Message.STATUS_SENDING) {
                            it.tempId = temp_id
                            return@map chatScreen
                        }
                    }
                    chatScreen
                }.observeOn(AndroidSchedulers.mainThread())
                .doFinally {

                }.subscribe({
                    callback.onSuccess(it)
                }, {
                    val screen = ChatScreen(Messenger())
                    screen.loadMore = ChatMessages()
                    val chatMessages = screen.messages
                    chatMessages.add(Message(0).apply {
                        messageId = temp_id
                    })
                    screen.emptyPage = chatMessages.isEmpty()
                    screen.finished = chatMessages.isEmpty()
                    screen.isDraft = false
                    screen.tempId  = temp_id
                    callback.onError(it.message.toString())
                })
    }

    fun sendPhotoComment(comment: String, pid: String, aid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // pid is passed twice, first as its own argument and again among the form arguments, as
        // the service method declares.
        return RestClient.interpalsRetrofitInstance.sendPhotoComment(pid, Prefs.currentUser()!!.sessionBody.csrf, aid, pid, Prefs.currentUser()!!.uid, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({
                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun sendWallPost(message: String, wallOwneruid:String, wallOwnerUsername:String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.sendWallPost("post", Prefs.currentUser()!!.sessionBody.csrf, message, wallOwneruid, wallOwnerUsername)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({
                }, {
                    callback.onError(it.message.toString())
                })
    }

    /**
     * Unlike the other calls, the jar is not reloaded here. The request carries whatever cookies
     * the previous call left in it.
     */
    fun unblock(uid: String, callback: RequestCallback<Any>): Disposable {
        return RestClient.interpalsRetrofitInstance.unblockUser(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({
                    deliverCallback(it, callback)
                }, {error ->
                    callback.onError(error.message.toString())
                })
    }

    fun updateAlbum(aid: String, profPhotos:Int, description: String, title: String, location: String, viewBy: Int, commentBy: Int, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // profPhotos goes last, after the album fields. description, location and title come
        // before commentBy and viewBy, as the service method declares.
        return RestClient.interpalsRetrofitInstance.updateAlbum("modify", aid, Prefs.currentUser()!!.sessionBody.csrf, description, location, title, commentBy, viewBy, profPhotos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun updateStatus(status: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.updateStatus(Prefs.currentUser()!!.sessionBody.csrf, status, "save")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

    fun uploadPhoto(aid: String, file: File, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }

        val aidBody = RequestBody.create(MediaType.parse("text/plain"), aid)
        val sessionBody = RequestBody.create(MediaType.parse("text/plain"), Gson().toJson(Prefs.currentUser()!!.sessionBody))
        // The part name FileUpload is the form field the upload is sent under. The body is built
        // from the File, so the image is read from disk when the request is written.
        val uploadFile = MultipartBody.Part.createFormData("FileUpload", file.name, RequestBody.create(MediaType.parse("image/*"), file))

        return RestClient.interpalsRetrofitInstance.uploadPhoto(aid, Prefs.currentUser()!!.sessionBody.csrf, uploadFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }


    /**
     * This overload takes only the uid and sends the same deleteFriend request as the one that
     * also takes a Friend.
     */
    fun removeFriend(friendUid:String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        return RestClient.interpalsRetrofitInstance.deleteFriend(Prefs.currentUser()!!.sessionBody.csrf, friendUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    if (RestClient.interpalsCookieJar.cookies.isNotEmpty()) {
                        callback.onSuccess(Any())
                    } else callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
                }.subscribe({

                }, {
                    callback.onError(it.message.toString())
                })
    }

}
