/*
 * Runs each interpals.net account action, such as login, messages, friends, albums, photos, search
 * and profile edits, as an RxJava chain that calls RestClient and reports to a RequestCallback on
 * the Android main thread. Most methods first empty the shared RestClient.interpalsCookieJar and
 * refill it with the cookies saved for Prefs.currentUser(), so the request carries that user's
 * session, and many also send that session's csrf token. The network call runs on the io
 * scheduler. A parser or mapper class may then turn the reply into a model, and separate result,
 * error and completion classes receive the callback. Where a mapper and a consumer need shared
 * state, a kotlin.jvm.internal.Ref holder created for that one call carries it between them, and
 * each method returns its chain's Disposable so the caller can cancel it.
 */
package com.prisavik.ipalsmessenger.data.network

import com.prisavik.ipalsmessenger.App
import com.prisavik.ipalsmessenger.R
import com.prisavik.ipalsmessenger.callback.RequestCallback
import com.prisavik.ipalsmessenger.data.network.model.request.SearchBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoBody
import com.prisavik.ipalsmessenger.data.network.model.request.TargetPhotoEditBody
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen
import com.prisavik.ipalsmessenger.data.network.model.response.City
import com.prisavik.ipalsmessenger.data.network.model.response.Constants
import com.prisavik.ipalsmessenger.data.network.model.response.Feed
import com.prisavik.ipalsmessenger.data.network.model.response.Friend
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser
import com.prisavik.ipalsmessenger.data.network.model.response.MessageThread
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage
import com.prisavik.ipalsmessenger.data.network.model.response.Profile
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment
import com.prisavik.ipalsmessenger.data.prefs.Prefs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.jvm.internal.Ref

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

/**
 * A Kotlin object with no fields of its own, so every method uses the same RestClient instances
 * and the same cookie jar, and all per-call state lives in local Ref holders.
 */
object RequestHelper {


    /**
     * Turns a Retrofit Response that carries an ApiResponse into exactly one callback call. A
     * non-2xx status or a missing body both give the failed_to_receive_data string. A 2xx body
     * whose success flag is true gives onSuccess with its data and message, and a flag that is
     * false or null gives onError with the server's message. For example, HTTP 200 with success =
     * null ends in onError(message).
     */
    internal fun <T> deliverCallback(response: Response<ApiResponse<T>>, callback: RequestCallback<T>) {
        if (response.isSuccessful) {
            // The elvis branch can return the onError call because onError yields the same Unit as
            // this function; it ends the method right after reporting the empty body.
            val apiResponse: ApiResponse<T> = response.body() ?: return callback.onError(App.appInstance.getString(R.string.failed_to_receive_data))
            // Comparing with true treats a null flag the same as false, so only an explicit true
            // counts as success.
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
     * Makes the same decision as the overload above, for an ApiResponse that is already unwrapped,
     * so there is no HTTP status or null body left to check; only success == true reaches
     * onSuccess.
     */
    internal fun <T> deliverCallback(apiResponse: ApiResponse<T>, callback: RequestCallback<T>) {
        if (apiResponse.success == true) {
            callback.onSuccess(apiResponse.data, apiResponse.message)
        } else {
            callback.onError(apiResponse.message)
        }
    }

    fun acceptFriendRequest(friendUid: String, callback: RequestCallback<Any>): Disposable {
        // The jar is shared by every request on the interpals Retrofit instance, so it is emptied
        // and rebuilt from the current user's saved cookies before each call; without the clear,
        // entries left by an earlier call would stay in it beside these. Each saved key and value
        // becomes one cookie for the interpals.net domain. Prefs.currentUser()!! throws here,
        // before any request is built, when no user is stored.
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // The csrf token saved with the session goes with the request. subscribeOn puts the
        // network call on the io scheduler and observeOn moves every handler below it to the main
        // thread. doFinally runs its action once the chain ends, whether by success, by error or
        // by disposal.
        return RestClient.interpalsRetrofitInstance.acceptFriendRequest(Prefs.currentUser()!!.sessionBody.csrf,friendUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(AcceptFriendRequestCompleted(callback))
                .subscribe(AcceptFriendRequestSuccess(callback), AcceptFriendRequestError(callback))
    }

    fun addAlbum(description: String, title: String, location: String, viewBy: Int, commentBy: Int, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Arguments follow the Retrofit method's order: description, location, title, commentBy,
        // viewBy. That order differs from this method's own parameter order, so a change to either
        // signature must keep the two matched.
        return RestClient.interpalsRetrofitInstance.addAlbum("new", Prefs.currentUser()!!.sessionBody.csrf, description, location, title, commentBy, viewBy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(AddAlbumCompleted(callback))
                .subscribe(AddAlbumSuccess(callback), AddAlbumError(callback))
    }

    fun addContact(username: String, callback: RequestCallback<MessageThread>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // One flag is created for each call and handed to the parser and to both consumers, so a
        // value the parser sets is visible to whichever consumer ends the chain.
        val errorReported = Ref.BooleanRef()
        // No csrf token is sent here. Because map comes after observeOn, AddContactParser runs on
        // the main thread, and it is given the callback directly.
        return RestClient.interpalsRetrofitInstance.addContact("add_contact", username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(AddContactParser(callback, errorReported))
                .doFinally(AddContactCompleted(callback))
                .subscribe(AddContactSuccess(errorReported, callback), AddContactError(errorReported, callback))
    }

    fun addFriend(uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Here map sits before observeOn, so AddFriendResponseCheck inspects the reply on the io
        // thread and only its output crosses to the main thread. It is referenced without a
        // constructor call, so the same instance serves every call.
        return RestClient.interpalsRetrofitInstance.addFriend("submit_request", Prefs.currentUser()!!.sessionBody.csrf, uid)
                .subscribeOn(Schedulers.io())
                .map(AddFriendResponseCheck)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(AddFriendCompleted(callback))
                .subscribe(AddFriendResult(callback), AddFriendError(callback))
    }

    fun block(uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Only the uid is sent, with the session cookies loaded above; no csrf token is added and
        // no parsing step runs before the consumers.
        return RestClient.interpalsRetrofitInstance.blockUser(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(BlockCompleted(callback))
                .subscribe(BlockSuccess(callback), BlockError(callback))
    }

    fun bookmark(uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // As with block, the server gets only the uid and the cookies, and the reply goes straight
        // to BookmarkSuccess in whatever type the Retrofit method declares.
        return RestClient.interpalsRetrofitInstance.bookmarkUser(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(BookmarkCompleted(callback))
                .subscribe(BookmarkSuccess(callback), BookmarkError(callback))
    }

    fun chat(uid: String, callback: RequestCallback<String>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // threadId stays "" when no redirect is captured, and the call ends in onError.
        val threadId = Ref.ObjectRef<String>().apply { element = "" }
        // ChatRedirectCapture writes into the shared threadId holder on the io thread before the
        // item reaches observeOn. ChatRedirectResult then reads the same holder on the main
        // thread, so it sees the value written for this call's reply and reports it as the String
        // result.
        return RestClient.interpalsRetrofitInstance.chatWithUser("send", uid)
                .subscribeOn(Schedulers.io())
                .map(ChatRedirectCapture(threadId))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(ChatRedirectCompleted(callback))
                .subscribe(ChatRedirectResult(threadId, callback), ChatRedirectError(callback))
    }

    fun cityQuery(query: String, callback: RequestCallback<List<City>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Unlike most methods here, the error consumer is a single shared instance that is not
        // given the callback. On a failure, CityQueryCompleted, run by doFinally, is the only
        // handler of this call that holds the callback.
        return RestClient.interpalsRetrofitInstance.city(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(CityQueryCompleted(callback))
                .subscribe(CityQueryConsumer(callback), CityQueryErrorConsumer)
    }

    /**
     * action equal to 1 picks the blocked message. Any other value is reported as a deleted
     * thread.
     */
    fun deleteOrBlockThread(threadId: String, action: Int, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // hasError links DeleteOrBlockThreadMapper with both consumers. The mapper runs on the
        // main thread after observeOn and holds the callback, and the success consumer also
        // receives action so it can pick the message described above.
        val hasError = Ref.BooleanRef()
        // action is sent unchanged with the delete_thread request, and the same value then chooses
        // the wording of the report.
        return RestClient.interpalsRetrofitInstance.deleteOrBlockThread("delete_thread", threadId, action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(DeleteOrBlockThreadMapper(callback, hasError))
                .doFinally(DeleteOrBlockThreadCompleteAction(callback))
                .subscribe(DeleteOrBlockThreadSuccessConsumer(hasError, action, callback), DeleteOrBlockThreadErrorConsumer(hasError, callback))
    }

    fun editAboutMe(fields: List<NameValueTuple>, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // The fields are flattened into a name-to-value map. If two entries share a name, the
        // later one overwrites the earlier, so only one value per name is sent; an empty list
        // sends just the fixed arguments.
        val body = HashMap<String, String>()
        fields.forEach {
            body[it.name] = it.value
        }
        // The two literals and the csrf token are passed as separate arguments beside the map of
        // field values.
        return RestClient.interpalsRetrofitInstance.editAboutMe("update", Prefs.currentUser()!!.sessionBody.csrf, "about", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(EditAboutMeCompleteAction(callback))
                .subscribe(EditAboutMeResponseConsumer(callback), EditAboutMeErrorConsumer(callback))
    }

    fun editPhoto(body: TargetPhotoEditBody, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }

        // The keys are the form field names sent with the request.
        val map = HashMap<String, String>()
        map["todo"] = "save_photo_edits"
        map["photos[]"] = body.pid
        map["aid"] = body.aid
        // The description key embeds the pid, so for pid 42 the field is named description[42],
        // matching the single pid sent under photos[].
        map["description[" + body.pid + "]"] = body.description
        map["album_cover"] = body.coverId
        map["select_mt"] = ""
        // Unlike most methods here, the csrf token travels inside the form map, not as its own
        // argument.
        map["csrf_token"] = Prefs.currentUser()!!.sessionBody.csrf

        // doOnSubscribe sits above subscribeOn, so EditPhotoStartConsumer runs when the chain is
        // subscribed on the io scheduler, before the request is sent. EditPhotoMapper also runs on
        // io; only the consumers and the completion action run on the main thread.
        return RestClient.interpalsRetrofitInstance.updatePhoto(map)
                .doOnSubscribe(EditPhotoStartConsumer)
                .subscribeOn(Schedulers.io())
                .map(EditPhotoMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(EditPhotoCompleteAction(callback))
                .subscribe(EditPhotoResponseConsumer(callback), EditPhotoErrorConsumer(callback))
    }

    fun fastLogin(callback: RequestCallback<LoggedInUser>): Disposable {
        val hasError = Ref.BooleanRef()
        RestClient.interpalsCookieJar._cookies.clear()
        // Safe calls replace !! here, so with no stored user the jar stays empty and the account
        // page is still requested, instead of throwing before the call.
        Prefs.currentUser()?.sessionBody?.cookies?.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // FastLoginMapper runs on the main thread after observeOn and shares hasError with the
        // error consumer; the success consumer is not given the flag.
        return RestClient.interpalsRetrofitInstance.account()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(FastLoginMapper(callback, hasError))
                .doFinally(FastLoginCompleteAction(callback))
                .subscribe(FastLoginSuccessConsumer(callback), FastLoginErrorConsumer(hasError, callback))
    }

    fun fetchAboutMeInfo(callback: RequestCallback<List<NameValueTuple>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // FetchAboutMeInfoMapper runs on the io thread. The callback's element type,
        // NameValueTuple, is also the type editAboutMe accepts, so a list fetched here can be
        // edited and sent back.
        return RestClient.interpalsRetrofitInstance.aboutMe()
                .subscribeOn(Schedulers.io())
                .map(FetchAboutMeInfoMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FetchAboutMeInfoCompleteAction(callback))
                .subscribe(FetchAboutMeInfoConsumer(callback), FetchAboutMeInfoErrorConsumer(callback))
    }

    fun fetchAlbum(uid: String, aid: String, callback: RequestCallback<List<AlbumPhoto>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // uid and aid both go with the request. FetchAlbumMapper parses on io, and the result
        // consumer reports to a callback typed for a list of AlbumPhoto.
        return RestClient.interpalsRetrofitInstance.album(uid, aid)
                .subscribeOn(Schedulers.io())
                .map(FetchAlbumMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FetchAlbumCompleteAction(callback))
                .subscribe(FetchAlbumResultConsumer(callback), FetchAlbumErrorConsumer(callback))
    }

    fun fetchAlbumEdit(aid: String, callback: RequestCallback<AlbumEdit>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // The edit_info literal goes with the album id. FetchAlbumEditParser builds the AlbumEdit
        // on io before the hop to the main thread.
        return RestClient.interpalsRetrofitInstance.albumEditInfo("edit_info", aid)
                .subscribeOn(Schedulers.io())
                .map(FetchAlbumEditParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FetchAlbumEditCompleteAction(callback))
                .subscribe(FetchAlbumEditResultConsumer(callback), FetchAlbumEditErrorConsumer(callback))
    }

    fun fetchAlbums(uid: String?, callback: RequestCallback<AlbumsPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // A null uid is passed through unchanged; this method does not put the stored user's uid
        // in its place.
        return RestClient.interpalsRetrofitInstance.albums(uid)
                .subscribeOn(Schedulers.io())
                .map(FetchAlbumsParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FetchAlbumsCompleteAction(callback))
                .subscribe(FetchAlbumsResultConsumer(callback), FetchAlbumsErrorConsumer(callback))
    }

    fun fetchChat(threadId:String, lastMsgId:String?, callback: RequestCallback<ChatScreen>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // With a lastMsgId, the request carries it as a third argument and the FetchChatSecond
        // classes handle the reply. The return inside let exits fetchChat, so the code below runs
        // only when lastMsgId is null. Both branches send load_messages for the same threadId.
        lastMsgId?.let {
            return RestClient.interpalsRetrofitInstance.fetchChat("load_messages", threadId, lastMsgId)
                    .subscribeOn(Schedulers.io())
                    .map(FetchChatSecondParser)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(FetchChatSecondCompleteAction(callback))
                    .subscribe(FetchChatSecondResultConsumer(callback), FetchChatSecondErrorConsumer(callback))
        }
        return RestClient.interpalsRetrofitInstance.fetchChat("load_messages", threadId)
                .subscribeOn(Schedulers.io())
                .map(FetchChatParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FetchChatCompleteAction(callback))
                .subscribe(FetchChatResultConsumer(callback), FetchChatErrorConsumer(callback))
    }

    fun fetchPhoto(pid: String, callback: RequestCallback<PhotoPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // FetchPhotoParser builds the PhotoPage on the io thread; only the pid is sent.
        return RestClient.interpalsRetrofitInstance.photo(pid)
                .subscribeOn(Schedulers.io())
                .map(FetchPhotoParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FetchPhotoCompleteAction(callback))
                .subscribe(FetchPhotoResultConsumer(callback), FetchPhotoErrorConsumer(callback))
    }

    fun fetchProfile(username: String, callback: RequestCallback<Profile>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // FetchProfileParser is built with the username, so the parser has the requested name as
        // well as the reply; it runs on io.
        return RestClient.interpalsRetrofitInstance.profile(username)
                .subscribeOn(Schedulers.io())
                .map(FetchProfileParser(username))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FetchProfileCompleteAction(callback))
                .subscribe(FetchProfileResultConsumer(callback), FetchProfileErrorConsumer(callback))
    }

    fun filterUsers(username: String, callback: RequestCallback<MessagesPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
       // FilterUsersMapper builds a MessagesPage on io, the same result type that
       // loadInitialMessages and loadMoreMessages report.
       return RestClient.interpalsRetrofitInstance.filterUsers(username)
                .subscribeOn(Schedulers.io())
                .map(FilterUsersMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FilterUsersCompleteAction(callback))
                .subscribe(FilterUsersResultConsumer(callback), FilterUsersErrorConsumer(callback))
    }

    fun forgotPassword(email: String, callback: RequestCallback<Any>): Disposable {
        // The jar is cleared and no saved cookies are loaded, and Prefs is never read, so this
        // method runs without a stored user.
        RestClient.interpalsCookieJar._cookies.clear()
        // token holds null until ForgotPasswordTokenExtractor fills it; ForgotPasswordRequest
        // reads it in the next step. ForgotPasswordParser gets the email as well as the reply.
        val token = Ref.ObjectRef<String>()
        // The reset request needs a csrf token, so the index page is fetched first and the token
        // is read from it. The reset call in flatMap runs only after that page has arrived and
        // the token has been set.
        return RestClient.interpalsRetrofitInstance.index()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .map(ForgotPasswordTokenExtractor(token))
                .flatMap(ForgotPasswordRequest(email, token))
                .map(ForgotPasswordParser(email))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(ForgotPasswordCompleteAction(callback))
                .subscribe(ForgotPasswordResultConsumer(callback), ForgotPasswordErrorConsumer(callback))
    }

    fun getConstants(callback: RequestCallback<Constants>): Disposable {
        // Goes to the messenger Retrofit instance, not the interpals one, so the cookie jar and
        // Prefs are left alone and no stored session is needed.
        return RestClient.messengerRetrofitInstance.getConstants()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(GetConstantsCompleteAction(callback))
                .subscribe(GetConstantsResultConsumer(callback), GetConstantsErrorConsumer(callback))
    }

    fun getEmailAddress(callback: RequestCallback<String>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // A new EmailAddressParser is made for each call. It sits after observeOn, so it extracts
        // the address from the settings reply on the main thread.
        return RestClient.interpalsRetrofitInstance.getSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(EmailAddressParser())
                .doFinally(EmailAddressCompleteAction(callback))
                .subscribe(EmailAddressResultConsumer(callback), EmailAddressErrorConsumer(callback))
    }

    fun ignoreFriendRequest(friendUid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Takes the same csrf-then-uid arguments as acceptFriendRequest, and the reply goes to the
        // consumers without a parsing step.
        return RestClient.interpalsRetrofitInstance.ignoreFriendRequest(Prefs.currentUser()!!.sessionBody.csrf, friendUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(IgnoreFriendRequestCompleteAction(callback))
                .subscribe(IgnoreFriendRequestResultConsumer(callback), IgnoreFriendRequestErrorConsumer(callback))
    }

    fun increaseUsage(callback: RequestCallback<Any>): Disposable {
        // Like getConstants, this calls the messenger service and reads neither Prefs nor the
        // cookie jar.
        return RestClient.messengerRetrofitInstance.increaseUsage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(IncreaseUsageCompleteAction(callback))
                .subscribe(IncreaseUsageResultConsumer(callback), IncreaseUsageErrorConsumer(callback))
    }

    fun loadBookmarks(callback: RequestCallback<List<Bookmark>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // BookmarksParser runs on io. Disposing the returned Disposable before the reply arrives
        // cancels the chain and still fires BookmarksCompleteAction through doFinally.
        return RestClient.interpalsRetrofitInstance.bookmarks()
                .subscribeOn(Schedulers.io())
                .map(BookmarksParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(BookmarksCompleteAction(callback))
                .subscribe(BookmarksResponseConsumer(callback), BookmarksErrorConsumer(callback))
    }

    fun loadFeed(callback: RequestCallback<List<Feed>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // No arguments are sent, only the session cookies loaded above. FeedBodyParser builds the
        // list of Feed on io.
        return RestClient.interpalsRetrofitInstance.feed()
                .subscribeOn(Schedulers.io())
                .map(FeedBodyParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FeedCompleteAction(callback))
                .subscribe(FeedResponseConsumer(callback), FeedErrorConsumer(callback))
    }

    fun loadFriends(callback: RequestCallback<List<Friend>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // The request carries no uid, only the session cookies. FriendsBodyParser builds the list
        // of Friend on io before the main-thread consumers.
        return RestClient.interpalsRetrofitInstance.friends()
                .subscribeOn(Schedulers.io())
                .map(FriendsBodyParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FriendsCompleteAction(callback))
                .subscribe(FriendsResponseConsumer(callback), FriendsErrorConsumer(callback))
    }

    fun loadInitialMessages(resetPagination: Boolean, filter: String, callback: RequestCallback<MessagesPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        // As in fastLogin, safe calls mean that with no stored user the request goes out with an
        // empty jar instead of throwing.
        Prefs.currentUser()?.sessionBody?.cookies?.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Two maps run in order on the main thread. A new InitialMessagesBodyParser is made for
        // each call, and InitialMessagesIndexer then processes that parser's output before the
        // consumer sees it.
        return RestClient.interpalsRetrofitInstance.initialMessages(filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(InitialMessagesBodyParser())
                .map(InitialMessagesIndexer)
                .doFinally(InitialMessagesCompleteAction(callback))
                .subscribe(InitialMessagesResponseConsumer(callback), InitialMessagesErrorConsumer(callback))
    }

    fun loadMoreMessages(page: Int, filter: String, maxMsgId: String, callback: RequestCallback<MessagesPage>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Pages count from 1 and each page steps the offset by 9, so page 1 sends 0 and page 3
        // sends 18.
        val offset = (page - 1) * 9
        // maxMsgId goes with every page. MoreMessagesBodyParser also gets the page number and the
        // callback, and it runs on the main thread because it follows observeOn.
        return RestClient.interpalsRetrofitInstance.loadMoreMessages("more_threads", filter, offset, maxMsgId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(MoreMessagesBodyParser(callback, page))
                .doFinally(MoreMessagesCompleteAction(callback))
                .subscribe(MoreMessagesResponseConsumer(callback), MoreMessagesErrorConsumer(callback))
    }

    fun loadPhotoDetails(body: TargetPhotoBody, callback: RequestCallback<PhotoEdit>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Only the uid, aid and pid of the body are sent, and PhotoDetailsBodyParser builds the
        // PhotoEdit on io.
        return RestClient.interpalsRetrofitInstance.photoEditInfo(body.uid, body.aid, body.pid)
                .subscribeOn(Schedulers.io())
                .map(PhotoDetailsBodyParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(PhotoDetailsCompleteAction(callback))
                .subscribe(PhotoDetailsResponseConsumer(callback), PhotoDetailsErrorConsumer(callback))
    }

    fun loadProfileViews(callback: RequestCallback<List<ProfileView>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // No arguments beyond the session cookies; ProfileViewsParser builds the list of
        // ProfileView on io.
        return RestClient.interpalsRetrofitInstance.profileViews()
                .subscribeOn(Schedulers.io())
                .map(ProfileViewsParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(ProfileViewsCompletedAction(callback))
                .subscribe(ProfileViewsResultConsumer(callback), ProfileViewsErrorConsumer(callback))
    }

    fun loadWallPosts(uid: String, page: Int, callback: RequestCallback<List<UserComment>>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Wall offsets step by 10 per page starting from page 1, so page 1 sends 0 and page 3
        // sends 20.
        return RestClient.interpalsRetrofitInstance.wall(uid, (page - 1) * 10)
                .subscribeOn(Schedulers.io())
                .map(WallPostsParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(WallPostsCompletedAction(callback))
                .subscribe(WallPostsResultConsumer(callback), WallPostsErrorConsumer(callback))
    }

    /**
     * Direct login runs in three steps. The index page is fetched for the csrf token, then the
     * credentials are posted with it, then the account page is loaded to build the LoggedInUser.
     * The jar is cleared first so no stored session is sent along.
     */
    fun loginInterpalsDirectly(username: String, password: String, callback: RequestCallback<LoggedInUser>): Disposable {
        // failed is shared by LoginResponseChecker and LoginErrorConsumer, so the error consumer
        // sees whether the checker already recorded a failure.
        val failed = Ref.BooleanRef()
        RestClient.interpalsCookieJar._cookies.clear()
        // CsrfTokenExtractor fills csrf, and LoginRequestMapper and LoginSuccessConsumer read it,
        // so the token from this index page is both sent with the credentials and handed to the
        // success step.
        val csrf = Ref.ObjectRef<String>().apply { element = "" }
        // The threads change step by step. The index fetch and the credential post run on io,
        // LoginResponseChecker runs on the main thread with the callback, HomeParser goes back to
        // io, and the consumers end on the main thread. Moving an observeOn changes which of these
        // steps runs off the main thread.
        return RestClient.interpalsRetrofitInstance.index()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .map(CsrfTokenExtractor(csrf))
                .flatMap(LoginRequestMapper(username, password, csrf))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(LoginResponseChecker(callback, failed))
                .observeOn(Schedulers.io())
                .map(HomeParser)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(LoginCompletedAction(callback))
                .subscribe(LoginSuccessConsumer(csrf, callback), LoginErrorConsumer(failed, callback))
    }

    fun logout(callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Prefs is only read here; nothing in this method removes or changes the stored user,
        // whatever the reply.
        return RestClient.interpalsRetrofitInstance.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(LogoutCompletedAction(callback))
                .subscribe(LogoutResponseConsumer(callback), LogoutErrorConsumer(callback))
    }

    fun markAllMessagesAsRead(callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Sends only the mark_all_as_read literal with the session cookies; no csrf token.
        return RestClient.interpalsRetrofitInstance.markAllAsRead("mark_all_as_read")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(MarkAllReadCompletedAction(callback))
                .subscribe(MarkAllReadResponseConsumer(callback), MarkAllReadErrorConsumer(callback))
    }

    fun removeAlbum(aid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Sends only the aid, with no csrf token, unlike addAlbum and updateAlbum.
        return RestClient.interpalsRetrofitInstance.removeAlbum(aid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(RemoveAlbumCompletedAction(callback))
                .subscribe(RemoveAlbumResponseConsumer(callback), RemoveAlbumErrorConsumer(callback))
    }

    fun removeBookmark(bookmarkUid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Sends only the bookmark uid; the reply reaches the consumers without a parsing step.
        return RestClient.interpalsRetrofitInstance.deleteBookmark(bookmarkUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(RemoveBookmarkCompleteAction(callback))
                .subscribe(RemoveBookmarkResponseConsumer(callback), RemoveBookmarkErrorConsumer(callback))
    }

    fun removeFriend(friend: Friend, friendUid:String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Sends the same deleteFriend request, with the csrf token and friendUid, as the overload
        // at the end of this object; the two differ only in which handler classes receive the
        // callback.
        return RestClient.interpalsRetrofitInstance.deleteFriend(Prefs.currentUser()!!.sessionBody.csrf, friendUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(RemoveFriendCompleteAction(callback))
                .subscribe(RemoveFriendResponseConsumer(callback), RemoveFriendErrorConsumer(callback))
    }

    fun removePhoto(body: TargetPhotoBody, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Only the aid and pid of the body are sent; its uid is not part of this request.
        return RestClient.interpalsRetrofitInstance.removePhoto(body.aid, body.pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(RemovePhotoCompleteAction(callback))
                .subscribe(RemovePhotoResponseConsumer(callback), RemovePhotoErrorConsumer(callback))
    }

    fun removePhotoComment(cid: String, pid: String, uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // The comment, photo and user ids are passed in that order, with no csrf token.
        return RestClient.interpalsRetrofitInstance.removePhotoComment(cid, pid, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(RemovePhotoCommentCompleteAction(callback))
                .subscribe(RemovePhotoCommentResponseConsumer(callback), RemovePhotoCommentErrorConsumer(callback))
    }

    fun removeWallPost(wallPostUid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Only the wall post's id is sent, with the session cookies.
        return RestClient.interpalsRetrofitInstance.removeWallPost(wallPostUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(RemoveWallPostCompleteAction(callback))
                .subscribe(RemoveWallPostResponseConsumer(callback), RemoveWallPostErrorConsumer(callback))
    }

    fun search(searchBody: SearchBody, callback: RequestCallback<SearchResponse>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }

        val map = HashMap<String, String>()
        // Each optional filter is added only when set. A page, age or city of 0 or less, an empty
        // sort, or null or empty keywords or username leaves the key out, and a boolean adds "1"
        // only when true. Pages step by 20, so page 3 gives offset 40, page 1 gives 0 and page 0
        // sends no offset.
        map["csrf_token"] = Prefs.currentUser()!!.sessionBody.csrf
        if (searchBody.page > 0) map["offset"] = ((searchBody.page - 1) * 20).toString()
        if (searchBody.sort.isNotEmpty()) map["sort"] = searchBody.sort
        if (searchBody.age1 > 0) map["age1"] = searchBody.age1.toString()
        if (searchBody.age2 > 0) map["age2"] = searchBody.age2.toString()
        if (searchBody.city > 0) map["city"] = searchBody.city.toString()
        if (searchBody.photoOnly) map["photo"] = "1"
        if (searchBody.onlineOnly) map["online"] = "1"
        if (searchBody.nativeOnly) map["native_only"] = "1"
        if (searchBody.learningKnown) map["learning_known"] = "1"
        // The null check on this same line is what makes the !! here and on the next line hold.
        if (!searchBody.keywords.isNullOrEmpty()) map["keywords"] = searchBody.keywords!!
        if (!searchBody.username.isNullOrEmpty()) map["username"] = searchBody.username!!

        // The multi-valued filters go out as repeated sex[], countries[], continents[],
        // languages[] and lfor[] parameters, one per chosen value.
        return RestClient.interpalsRetrofitInstance.search(map, searchBody.sex, searchBody.countries, searchBody.continents, searchBody.languages, searchBody.lookingFor)
                .subscribeOn(Schedulers.io())
                .map(SearchResponseFunction(searchBody))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(SearchCompleteAction(callback))
                .subscribe(SearchResultConsumer(callback), SearchErrorConsumer(callback))
    }

    fun sendMessage(thread: String, message: String, callback: RequestCallback<ChatScreen>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // error is shared by SendMessageResponseFunction, which writes on the io thread, and
        // SendMessageErrorHandler, which reads on the main thread, so text the function records
        // reaches the error handler.
        val error = Ref.ObjectRef<String>().apply { element = "" }
        return RestClient.interpalsRetrofitInstance.sendMessage("send_message", thread, message)
                .subscribeOn(Schedulers.io())
                .map(SendMessageResponseFunction(error))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(SendMessageCompleteAction(callback))
                .subscribe(SendMessageResultConsumer(callback), SendMessageErrorHandler(error, callback))
    }

    fun sendPhotoComment(comment: String, pid: String, aid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // pid is passed twice, first and again after aid, and the poster uid comes from Prefs
        // rather than from a parameter, so the comment always goes out under the stored user.
        return RestClient.interpalsRetrofitInstance.sendPhotoComment(pid, Prefs.currentUser()!!.sessionBody.csrf, aid, pid, Prefs.currentUser()!!.uid, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(SendPhotoCommentCompleteAction(callback))
                .subscribe(SendPhotoCommentResponseConsumer(callback), SendPhotoCommentErrorConsumer(callback))
    }

    fun sendWallPost(message: String, wallOwneruid:String, wallOwnerUsername:String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // The post literal, csrf token, message, wall owner uid and wall owner username go in that
        // order.
        return RestClient.interpalsRetrofitInstance.sendWallPost("post", Prefs.currentUser()!!.sessionBody.csrf, message, wallOwneruid, wallOwnerUsername)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(SendWallPostCompleteAction(callback))
                .subscribe(SendWallPostResponseConsumer(callback), SendWallPostErrorConsumer(callback))
    }

    fun unblock(uid: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Sends only the uid, as block does, and passes the reply straight to the consumers.
        return RestClient.interpalsRetrofitInstance.unblockUser(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(UnblockCompleteAction(callback))
                .subscribe(UnblockResponseConsumer(callback), UnblockErrorConsumer(callback))
    }

    fun updateAlbum(aid: String, profPhotos:Int, description: String, title: String, location: String, viewBy: Int, commentBy: Int, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Same argument order as addAlbum, with the aid after the modify literal and profPhotos
        // added last, after viewBy.
        return RestClient.interpalsRetrofitInstance.updateAlbum("modify", aid, Prefs.currentUser()!!.sessionBody.csrf, description, location, title, commentBy, viewBy, profPhotos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(UpdateAlbumCompleteAction(callback))
                .subscribe(UpdateAlbumResponseConsumer(callback), UpdateAlbumErrorConsumer(callback))
    }

    fun updateStatus(status: String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // The csrf token comes first here and the save literal last, around the status text.
        return RestClient.interpalsRetrofitInstance.updateStatus(Prefs.currentUser()!!.sessionBody.csrf, status, "save")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(UpdateStatusCompleteAction(callback))
                .subscribe(UpdateStatusResponseConsumer(callback), UpdateStatusErrorConsumer(callback))
    }

    fun uploadPhoto(aid: String, file: File, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }

        val uploadFile = MultipartBody.Part.createFormData("FileUpload", file.name, RequestBody.create(MediaType.parse("image/*"), file))

        // The aid and the csrf token go beside the file part.
        return RestClient.interpalsRetrofitInstance.uploadPhoto(aid, Prefs.currentUser()!!.sessionBody.csrf, uploadFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(UploadPhotoCompleteAction(callback))
                .subscribe(UploadPhotoResponseConsumer(callback), UploadPhotoErrorConsumer(callback))
    }


    fun removeFriend(friendUid:String, callback: RequestCallback<Any>): Disposable {
        RestClient.interpalsCookieJar._cookies.clear()
        Prefs.currentUser()!!.sessionBody.cookies.forEach {
            val cookie = okhttp3.Cookie.Builder().domain("interpals.net").name(it.key).value(it.value).build()
            RestClient.interpalsCookieJar._cookies.add(cookie)
        }
        // Same request as the removeFriend overload that also takes a Friend; only the Second
        // handler classes differ.
        return RestClient.interpalsRetrofitInstance.deleteFriend(Prefs.currentUser()!!.sessionBody.csrf, friendUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(RemoveFriendCompleteSecondAction(callback))
                .subscribe(RemoveFriendResponseSecondConsumer(callback), RemoveFriendErrorSecondConsumer(callback))
    }

}
