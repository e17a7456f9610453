/*
 * Declares, for Retrofit, a separate JSON service that takes HtmlBody, HtmlAndExtraStringBody or
 * DeleteOrBlockThreadBody request bodies and returns typed models. The converter serializes each
 * body, and most replies arrive wrapped in an ApiResponse envelope typed to the model they parse,
 * such as Profile or a list of Friend. As with the site endpoints, the Response wrapper delivers
 * non-2xx statuses as values rather than errors. optimizePhoto alone returns raw bytes.
 */
package com.prisavik.ipalsmessenger.data.network;

import com.prisavik.ipalsmessenger.data.network.model.request.DeleteOrBlockThreadBody;
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlAndExtraStringBody;
import com.prisavik.ipalsmessenger.data.network.model.request.HtmlBody;
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumEdit;
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumPhoto;
import com.prisavik.ipalsmessenger.data.network.model.response.AlbumsPage;
import com.prisavik.ipalsmessenger.data.network.model.response.ApiResponse;
import com.prisavik.ipalsmessenger.data.network.model.response.Bookmark;
import com.prisavik.ipalsmessenger.data.network.model.response.ChatScreen;
import com.prisavik.ipalsmessenger.data.network.model.response.Constants;
import com.prisavik.ipalsmessenger.data.network.model.response.Feed;
import com.prisavik.ipalsmessenger.data.network.model.response.Friend;
import com.prisavik.ipalsmessenger.data.network.model.response.GeneralEditInfo;
import com.prisavik.ipalsmessenger.data.network.model.response.LoggedInUser;
import com.prisavik.ipalsmessenger.data.network.model.response.MessagesPage;
import com.prisavik.ipalsmessenger.data.network.model.response.NameValueTuple;
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoEdit;
import com.prisavik.ipalsmessenger.data.network.model.response.PhotoPage;
import com.prisavik.ipalsmessenger.data.network.model.response.Profile;
import com.prisavik.ipalsmessenger.data.network.model.response.ProfileView;
import com.prisavik.ipalsmessenger.data.network.model.response.SearchResponse;
import com.prisavik.ipalsmessenger.data.network.model.response.UserComment;

import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;

/**
 * No method here sets fixed headers. All paths except getConstants and optimizePhoto start with
 * "/" and resolve from the host root; those two are appended to the base URL's path.
 */
public interface MessengerApi {

    /**
     * The only method taking DeleteOrBlockThreadBody; its payload is typed Object, so callers can
     * rely only on the envelope and status.
     */
    @POST("/api/messages/delete-or-block-threadId")
    Single<Response<ApiResponse<Object>>> deleteOrBlockThread(
            @Body DeleteOrBlockThreadBody body
    );

    /**
     * Takes HtmlAndExtraStringBody, as parseProfile and search do, rather than the plain HtmlBody
     * the parse methods use.
     */
    @POST("/api/account/forgot")
    Single<Response<ApiResponse<Object>>> forgot(
            @Body HtmlAndExtraStringBody body
    );

    @POST("api/mfi/constants")
    Single<Response<ApiResponse<Constants>>> getConstants();

    @POST("/api/account/home")
    Single<Response<ApiResponse<LoggedInUser>>> home(
            @Body HtmlBody body
    );

    /**
     * Also bodiless. The Object payload leaves only the status and envelope to inspect.
     */
    @POST("/api/mfi/increase-usage")
    Single<Response<ApiResponse<Object>>> increaseUsage();

    @Multipart
    @Streaming
    @POST("api/albums/optimize-photo")
    Single<Response<ResponseBody>> optimizePhoto(
            @Part MultipartBody.Part photo
    );

    @POST("/api/edit-profile/parse-about-me")
    Single<Response<ApiResponse<List<NameValueTuple>>>> parseAboutMe(
            @Body HtmlBody body
    );

    @POST("/api/albums/parse-album")
    Single<Response<ApiResponse<List<AlbumPhoto>>>> parseAlbum(
            @Body HtmlBody body
    );

    @POST("/api/albums/parse-album-edit")
    Single<Response<ApiResponse<AlbumEdit>>> parseAlbumDetails(
            @Body HtmlBody body
    );

    @POST("/api/albums/parse-albums")
    Single<Response<ApiResponse<AlbumsPage>>> parseAlbums(
            @Body HtmlBody body
    );

    @POST("/api/bookmarks/parse")
    Single<Response<ApiResponse<List<Bookmark>>>> parseBookmarks(
            @Body HtmlBody body
    );

    @POST("/api/chat/parse")
    Single<Response<ApiResponse<ChatScreen>>> parseChat(
            @Body HtmlBody body
    );

    @POST("/api/feed/parse")
    Single<Response<ApiResponse<List<Feed>>>> parseFeed(
            @Body HtmlBody body
    );

    @POST("/api/friends/parse")
    Single<Response<ApiResponse<List<Friend>>>> parseFriends(
            @Body HtmlBody body
    );

    @POST("/api/edit-profile/parse-general-info")
    Single<Response<ApiResponse<GeneralEditInfo>>> parseGeneralInfo(
            @Body HtmlBody body
    );

    @POST("/api/messages/parse")
    Single<Response<ApiResponse<MessagesPage>>> parseMessages(
            @Body HtmlBody body
    );

    @POST("/api/albums/parse-photo")
    Single<Response<ApiResponse<PhotoPage>>> parsePhoto(
            @Body HtmlBody body
    );

    @POST("/api/albums/parse-photo-edit")
    Single<Response<ApiResponse<PhotoEdit>>> parsePhotoDetails(
            @Body HtmlBody body
    );

    /**
     * The extra string in HtmlAndExtraStringBody travels with the HTML in the same JSON body.
     */
    @POST("/api/profile/parse")
    Single<Response<ApiResponse<Profile>>> parseProfile(
            @Body HtmlAndExtraStringBody body
    );

    @POST("/api/views/parse")
    Single<Response<ApiResponse<List<ProfileView>>>> parseProfileViews(
            @Body HtmlBody body
    );

    @POST("/api/wall/parse")
    Single<Response<ApiResponse<List<UserComment>>>> parseWall(
            @Body HtmlBody body
    );

    /**
     * Named search like the site request, but it posts a body for parsing and returns a
     * SearchResponse envelope instead of fetching results.
     */
    @POST("/api/search/parse")
    Single<Response<ApiResponse<SearchResponse>>> search(
            @Body HtmlAndExtraStringBody body
    );

}
