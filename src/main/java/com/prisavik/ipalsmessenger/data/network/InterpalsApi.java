/*
 * Declares, for Retrofit, the site's own web endpoints, which the app calls directly with the same
 * paths and form fields a browser would use. Each method yields a cold Single that performs one
 * HTTP request per subscription. Wrapping the result in Response means non-2xx statuses arrive as
 * ordinary success values whose code the caller must check, while transport failures still signal
 * an error. Most endpoints hand back the raw ResponseBody unconverted, so reading and closing it
 * falls to the caller. Those typed to InterpalsRequestResponse or CityResponse are decoded by the
 * converter the Retrofit instance was built with.
 */
package com.prisavik.ipalsmessenger.data.network;

import com.prisavik.ipalsmessenger.data.network.model.response.CityResponse;
import com.prisavik.ipalsmessenger.data.network.model.response.InterpalsRequestResponse;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Each method sends an Origin header, and every one except uploadPhoto also sends
 * Upgrade-Insecure-Requests. Paths starting with "/" resolve from the host root and replace any
 * path in the base URL, while paths without it are appended to the base URL's path. Both forms
 * appear here, even for pm.php, so "pm.php" and "/pm.php" reach the same endpoint only when the
 * base URL has no path.
 */
public interface InterpalsApi {


    /**
     * The section is fixed as section=about in the relative URL, so the method takes no arguments.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/profile/edit?section=about")
    Single<Response<ResponseBody>> aboutMe();


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("app/friends/accept")
    Single<Response<ResponseBody>> acceptFriendRequest(
            @Field("csrf_token") String csrfToken,
            @Field("target_id") String targetId
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/account")
    Single<Response<ResponseBody>> account();


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/app/albums")
    Single<Response<ResponseBody>> addAlbum(
            @Field("todo") String todo,
            @Field("csrf_token") String csrfToken,
            @Field("alb_desc") String albumDescription,
            @Field("alb_loc") String albumLocation,
            @Field("alb_title") String albumTitle,
            @Field("comment_acl") int commentAcl,
            @Field("view_acl") int viewAcl
    );


    /**
     * A GET on /pm.php whose reply is converted to InterpalsRequestResponse instead of being
     * returned raw; a null action or username is dropped from the query.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/pm.php")
    Single<Response<InterpalsRequestResponse>> addContact(
            @Query("action") String action,
            @Query("username") String username
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("app/friends/submit")
    Single<Response<ResponseBody>> addFriend(
            @Field("todo") String todo,
            @Field("csrf_token") String csrfToken,
            @Field("uid") String userId
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/album")
    Single<Response<ResponseBody>> album(
            @Query("uid") String userId,
            @Query("aid") String albumId
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/albums")
    Single<Response<ResponseBody>> albumEditInfo(
            @Query("todo") String todo,
            @Query("aid") String albumId
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/albums")
    Single<Response<ResponseBody>> albums(
            @Query("uid") String userId
    );


    /**
     * Blocking is a plain GET with the uid in the query string and no csrf token, the same shape
     * unblockUser uses on its own path.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/block")
    Single<Response<ResponseBody>> blockUser(
            @Query("uid") String userId
    );


    /**
     * The bookmark value is URL-encoded into the query string; deleteBookmark sends the same
     * parameter to the remove path.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/bookmarks/add")
    Single<Response<ResponseBody>> bookmarkUser(
            @Query("bookmark") String bookmark
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/bookmarks")
    Single<Response<ResponseBody>> bookmarks();


    /**
     * Uses the relative "pm.php", so it resolves against the base URL's path rather than the host
     * root.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("pm.php")
    Single<Response<ResponseBody>> chatWithUser(
            @Query("action") String action,
            @Query("uid") String userId
    );


    /**
     * The query text is URL-encoded into the query string, and the reply is decoded into
     * CityResponse by the configured converter.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/async/geoAc")
    Single<Response<CityResponse>> city(
            @Query("query") String query
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/bookmarks/remove")
    Single<Response<ResponseBody>> deleteBookmark(
            @Query("bookmark") String bookmark
    );


    /**
     * Sends the same two fields as acceptFriendRequest and ignoreFriendRequest; only the path
     * differs.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("app/friends/delete")
    Single<Response<ResponseBody>> deleteFriend(
            @Field("csrf_token") String csrfToken,
            @Field("target_id") String targetId
    );


    /**
     * Deletes the thread; [blockUser] is sent as the block_user flag (1 to also block the user, 0 not to).
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/pm.php")
    Single<Response<InterpalsRequestResponse>> deleteOrBlockThread(
            @Query("action") String action,
            @Query("thread") String threadId,
            @Query("block_user") int blockUser
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("app/profile/edit")
    Single<Response<ResponseBody>> editAboutMe(
            @Field("todo") String todo,
            @Field("csrf_token") String csrfToken,
            @Field("section") String section,
            @FieldMap HashMap<String, String> fields
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/friends/feed")
    Single<Response<ResponseBody>> feed();


    /**
     * Sends the action and thread as form fields in a POST body, not as query parameters as most
     * other pm.php calls do.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/pm.php")
    Single<Response<InterpalsRequestResponse>> fetchChat(
            @Field("action") String action,
            @Field("thread") String threadId
    );


    /**
     * Overload of the request above that adds last_msg_id. A null lastMsgId omits the field, which
     * makes the request identical to the two-argument form.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/pm.php")
    Single<Response<InterpalsRequestResponse>> fetchChat(
            @Field("action") String action,
            @Field("thread") String threadId,
            @Field("last_msg_id") String lastMsgId
    );


    /**
     * filter=username is fixed in the path string and filter_value is appended after it. For
     * example, filterUsers("ann") requests /pm.php?filter=username&filter_value=ann.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/pm.php?filter=username")
    Single<Response<ResponseBody>> filterUsers(
            @Query("filter_value") String filterValue
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/app/forgot")
    Single<Response<ResponseBody>> forgot(
            @Field("todo") String todo,
            @Field("email") String email,
            @Field("csrf_token") String csrfToken

    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/friends")
    Single<Response<ResponseBody>> friends();


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/settings")
    Single<Response<ResponseBody>> getSettings();


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("app/friends/ignore")
    Single<Response<ResponseBody>> ignoreFriendRequest(
            @Field("csrf_token") String csrfToken,
            @Field("target_id") String targetId
    );


    /**
     * "/" always requests the host root, whatever path the base URL carries.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/")
    Single<Response<ResponseBody>> index();


    /**
     * Returns the raw page, whereas loadMoreMessages on the same path returns a converted
     * InterpalsRequestResponse.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/pm.php")
    Single<Response<ResponseBody>> initialMessages(
            @Query("filter") String filter
    );


    /**
     * from is an int and so always present, e.g. from=0. A null maxMsgId is dropped from the
     * query.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/pm.php")
    Single<Response<InterpalsRequestResponse>> loadMoreMessages(
            @Query("action") String action,
            @Query("filter") String filter,
            @Query("from") int from,
            @Query("max_msg_id") String maxMsgId
    );


    /**
     * Username and password travel as form fields in the request body. The method reports only the
     * raw response, so the caller decides from its status, headers or body whether the login
     * worked.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/app/auth/login")
    Single<Response<ResponseBody>> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("csrf_token") String csrfToken
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/auth/logout")
    Single<Response<ResponseBody>> logout();


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/pm.php")
    Single<Response<ResponseBody>> markAllAsRead(
            @Query("action") String action
    );


    /**
     * Same path as photoEditInfo, but only pid is sent.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/photo")
    Single<Response<ResponseBody>> photo(
            @Query("pid") String photoId
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/photo")
    Single<Response<ResponseBody>> photoEditInfo(
            @Query("uid") String userId,
            @Query("aid") String albumId,
            @Query("pid") String photoId
    );


    /**
     * The username fills the whole relative path, and Retrofit percent-encodes it, so a "/" in it
     * becomes %2F instead of starting a new segment. A null username throws when the request is
     * built.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("{username}")
    Single<Response<ResponseBody>> profile(
            @Path("username") String username
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/views")
    Single<Response<ResponseBody>> profileViews();


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/albums?todo=delete")
    Single<Response<ResponseBody>> removeAlbum(
            @Query("aid") String albumId
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/albums?todo=delete_photo")
    Single<Response<ResponseBody>> removePhoto(
            @Query("aid") String albumId,
            @Query("pid") String photoId
    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("/app/photo?todo=delete_comment")
    Single<Response<ResponseBody>> removePhotoComment(
            @Query("cid") String commentId,
            @Query("pid") String photoId,
            @Query("uid") String userId
    );


    /**
     * The post id becomes a percent-encoded path segment after wall/delete/, and a null id throws
     * at build time.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/wall/delete/{id}")
    Single<Response<ResponseBody>> removeWallPost(
            @Path("id") String wallPostId
    );


    /**
     * The single-valued search parameters come from the map; the multi-valued filters come from
     * the lists, one repeated parameter per value. Null keys or values throw when the request is
     * built, and an empty map and empty lists request the page with no query parameters.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/search")
    Single<Response<ResponseBody>> search(
            @QueryMap HashMap<String, String> queryMap,
            @Query("sex[]") List<String> sex,
            @Query("countries[]") List<String> countries,
            @Query("continents[]") List<String> continents,
            @Query("languages[]") List<String> languages,
            @Query("lfor[]") List<String> lookingFor
    );


    /**
     * The thread id is sent in the "thread" form field.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("pm.php")
    Single<Response<InterpalsRequestResponse>> sendMessage(
            @Field("action") String action,
            @Field("thread") String threadId,
            @Field("message") String message
    );


    /**
     * The photo id is sent twice: once in the URL after master=1 and once as the pid form field.
     * These come from two independent parameters, and nothing here makes them match.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/app/photo?master=1")
    Single<Response<ResponseBody>> sendPhotoComment(
            @Query("pid") String photoId,
            @Field("csrf_token") String csrfToken,
            @Field("aid") String albumId,
            @Field("pid") String photoId2,
            @Field("uid") String userId,
            @Field("msg") String msg
    );


    /**
     * owner and owner_u are separate form fields, and the action, token and message go with them
     * in the same body.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/app/wall")
    Single<Response<ResponseBody>> sendWallPost(
            @Field("action") String action,
            @Field("csrf_token") String csrfToken,
            @Field("message") String message,
            @Field("owner") String owner,
            @Field("owner_u") String ownerUsername

    );


    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/unblock")
    Single<Response<ResponseBody>> unblockUser(
            @Query("uid") String userId
    );


    /**
     * Carries the same fields as addAlbum plus aid and profile_photos. All three int fields are
     * always sent, so there is no way to leave one out.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/app/albums")
    Single<Response<ResponseBody>> updateAlbum(
            @Field("todo") String todo,
            @Field("aid") String albumId,
            @Field("csrf_token") String csrfToken,
            @Field("alb_desc") String albumDescription,
            @Field("alb_loc") String albumLocation,
            @Field("alb_title") String albumTitle,
            @Field("comment_acl") int commentAcl,
            @Field("view_acl") int viewAcl,
            @Field("profile_photos") int profilePhotos
    );


    /**
     * Only the map's entries make up the form body, so every field the request needs has to be in
     * it. A null key or value throws when the request is built.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("/app/albums")
    Single<Response<ResponseBody>> updatePhoto(
            @FieldMap HashMap<String, String> fields
    );


    /**
     * The reply is converted to InterpalsRequestResponse rather than returned as a raw page.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @FormUrlEncoded
    @POST("app/helpers/status")
    Single<Response<InterpalsRequestResponse>> updateStatus(
            @Field("csrf_token") String csrfToken,
            @Field("status_msg") String statusMsg,
            @Field("todo") String todo
    );


    @Headers({
            "Origin: https://www.interpals.net"
    })
    @Multipart
    @POST("/app/albums?todo=upload&uploader=new")
    Single<Response<ResponseBody>> uploadPhoto(
            @Query("aid") String albumId,
            @Query("csrf_token") String csrfToken,
            @Part MultipartBody.Part photo
    );


    /**
     * offset is an int and is sent every time, e.g. offset=0; a null id is dropped from the query.
     */
    @Headers({
            "Origin: https://www.interpals.net",
            "Upgrade-Insecure-Requests: 1"
    })
    @GET("app/wall")
    Single<Response<ResponseBody>> wall(
            @Query("id") String id,
            @Query("offset") int offset
    );

}
