/*
 * Declares the Retrofit service contract the app uses to reach its servers: each method describes
 * one HTTP request and returns an unexecuted Call that Retrofit implements at runtime. Paths
 * starting with a slash resolve against the host of the configured base URL. Methods taking an
 * @Url argument let the caller supply a full or relative address, which is how other hosts are
 * reached through the same interface. Replies are turned into the model types by the converters
 * registered on the Retrofit instance, while ResponseBody returns leave the raw bytes to the
 * caller.
 */
package com.melribex.viscoop.retrofit;

import com.melribex.viscoop.model.Apps;
import com.melribex.viscoop.model.Auth;
import com.melribex.viscoop.model.Ban;
import com.melribex.viscoop.model.BroadcastMongo;
import com.melribex.viscoop.model.Cash;
import com.melribex.viscoop.model.Category;
import com.melribex.viscoop.model.Chandata;
import com.melribex.viscoop.model.Chanlist;
import com.melribex.viscoop.model.ChanlistParent;
import com.melribex.viscoop.model.ChartDetail;
import com.melribex.viscoop.model.CheckVersion;
import com.melribex.viscoop.model.Daily;
import com.melribex.viscoop.model.Donation;
import com.melribex.viscoop.model.Follow;
import com.melribex.viscoop.model.FollowVod;
import com.melribex.viscoop.model.GetInfo;
import com.melribex.viscoop.model.GiftRequest;
import com.melribex.viscoop.model.GoogleEmail;
import com.melribex.viscoop.model.Heart;
import com.melribex.viscoop.model.Hot;
import com.melribex.viscoop.model.LikeModel;
import com.melribex.viscoop.model.LiveCount;
import com.melribex.viscoop.model.Manager;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.model.Notice;
import com.melribex.viscoop.model.OldSignUp;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.model.RecList;
import com.melribex.viscoop.model.Request;
import com.melribex.viscoop.model.SearchResult;
import com.melribex.viscoop.model.SignInRequest;
import com.melribex.viscoop.model.SignInResponse;
import com.melribex.viscoop.model.SignUpRequest;
import com.melribex.viscoop.model.SignUpResponse;
import com.melribex.viscoop.model.UploadImage;
import com.melribex.viscoop.model.User;
import com.melribex.viscoop.model.Version;
import com.melribex.viscoop.model.hub.Hub;
import com.melribex.viscoop.model.hub.HubRTMP;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.QuizReward;
import com.melribex.viscoop.model.quiz.SubmitAnswer;
import com.melribex.viscoop.model.quiz.SubmitAnswerMultiple;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Each Call returned here can be executed or enqueued only once; to repeat a request, call clone()
 * on it or call the method again.
 */
public interface ViscoopAPI {
    /**
     * Retrofit writes an int query value as its decimal text, so version 105 becomes ?version=105.
     */
    @GET("/s/update_check/gp")
    Call<CheckVersion> checkAppVersion(@Query("version") int version);

    @POST
    Call<Auth> getAuthToken(@Url String url);

    /**
     * The GoogleEmail object is serialized into the request body by the registered converter.
     */
    @POST
    Call<Auth> getAuthTokenWithEmail(@Url String url, @Body GoogleEmail email);

    /**
     * Fields are sent as an application/x-www-form-urlencoded body, and a null field is left out;
     * the reply stays an untyped JsonObject for the caller to read.
     */
    @FormUrlEncoded
    @POST("/s/login")
    Call<JsonObject> originalLogIn(@Field("emailnick") String emailNick, @Field("password") String password);

    @POST("/auth/local")
    Call<SignInResponse> signInRequest(@Body SignInRequest body);

    @POST("/api/users/join")
    Call<SignUpResponse> signUpRequest(@Body SignUpRequest body);

    /**
     * The target value replaces {target} in the path after percent-encoding; a null target makes
     * Retrofit throw instead of sending.
     */
    @GET("/s/recommend/{target}")
    Call<ResponseBody> sendRecommendation(@Path("target") String target, @Query("category") String category);

    @GET("/s/mileage/daily")
    Call<Daily> attendDaily();

    @GET("/broad_info_all")
    Call<HubRTMP> getHubRTMP();

    /**
     * Retrofit's built-in converters cannot produce a String, so a converter factory that can must
     * be registered.
     */
    @GET("/s/change/curationcategory")
    Call<String> changeCategory(@Query("category") String category);

    @GET("/s/m/logout")
    Call<Chanlist> logout();

    @GET("/s/delmember")
    Call<Chanlist> withdraw();

    /**
     * The caller builds the full request address, and the raw reply is returned unparsed.
     */
    @GET
    Call<ResponseBody> turnOnHubChatting(@Url String url);

    @GET("/s/chat/getinfo")
    Call<GetInfo> getInfoInChat(@Query("member") String myId, @Query("room") String chatRoom);

    @GET("/s/like")
    Call<LikeModel> toggleFollow(@Query("member") String userNick);

    @GET
    Call<OnlySuccess> followMultipleMembers(@Url String url);

    /**
     * start and items page the list, so start 0 with items 20 asks for the first twenty channels.
     */
    @GET("/s/chanlist/category")
    Call<ChanlistParent> getChannelListWithCategory(@Query("mode") String mode,
                                                    @Query("start") int start,
                                                    @Query("items") int items,
                                                    @Query("category") String category);

    /**
     * An absolute URL in the annotation overrides the base URL, so this request always goes to
     * that host.
     */
    @GET("https://m.streaming-app.example/s/livecount")
    Call<LiveCount> getLiveCount(@Query("member") String member);

    @GET("/s/likelist")
    Call<Follow> getFollowList(@Query("type") String type,
                               @Query("start") int start,
                               @Query("items") int items);

    // Hub
    @GET("/serverlist")
    Call<Hub> getHubStatus();

    @GET("/get_input_streamkey")
    Call<Hub> getHubStreamKey();

    @GET("/create_new_member")
    Call<Hub> joinHub();

    /**
     * Shares /set_enabled with the next method but sends only platform, with no enable parameter.
     */
    @GET("/set_enabled")
    Call<Hub> setPlatformDisable(@Query("platform") int platform);

    @GET("/set_enabled")
    Call<Hub> setPlatformEnable(@Query("platform") int platform, @Query("enable") boolean enable);

    @GET("/s/chat/list/managers")
    Call<List<Manager>> getManagerList();

    @GET("/s/chat/list/masters")
    Call<List<Manager>> getManagingList();

    @GET("/s/chat/list/bans")
    Call<List<Ban>> getBanList();

    @GET("/s/set_network")
    Call<ResponseBody> setNetworkInformation(@Query("mobileDevice") String mobileDevice,
                                             @Query("mobileNetwork") String mobileNetwork,
                                             @Query("mobileSerial") String mobileSerial,
                                             @Query("networkQuality") String networkQuality,
                                             @Query("networkCompany") String networkCompany,
                                             @Query("mobileOS") String mobileOS,
                                             @Query("osVersion") String osVersion,
                                             @Query("phoneNumber") String phoneNumber);

    /**
     * The url argument is sent as the name query parameter.
     */
    @GET("/on_publish")
    Call<ResponseBody> fakeOnPublish(@Query("name") String url);

    @GET("/on_update")
    Call<ResponseBody> fakeOnUpdate(@Query("name") String url);

    // Ranking
    @GET("/s/chart/top100/list")
    Call<List<String>> getRankingList();

    // Donation
    @POST
    Call<Donation> getDonation(@Url String url);

    /**
     * Like the other donation calls, this is a bodiless POST to an address the caller builds.
     */
    @POST
    Call<Cash> getCash(@Url String url);

    @POST
    Call<Heart> getOwnHeart(@Url String url);

    @POST
    Call<Hot> getOwnHot(@Url String url);

    // Search
    @GET
    Call<List<SearchResult>> getSearchResult(@Url String url);

    @GET("/youtube/authStatus")
    Call<ResponseBody> getYoutubeSetting();

    // Quiz
    @POST("/api/submitAnswers/getQuizSettlement")
    Call<List<SubmitAnswerMultiple>> getQuizSettlement(@Body HashMap<String, String> userAuthId);

    /**
     * The reply is converted into the same Quiz type that was sent.
     */
    @POST("/api/quizs")
    Call<Quiz> createQuiz(@Body Quiz body);

    @POST("/api/quizRewards")
    Call<QuizReward> createQuizReward(@Body QuizReward body);

    @POST("/api/submitAnswers")
    Call<SubmitAnswer> createSubmitAnswer(@Body SubmitAnswer body);

    /**
     * A HashMap body is serialized as a flat JSON object of string keys and values.
     */
    @POST("/api/submitAnswers/getQuizResult")
    Call<List<SubmitAnswerMultiple>> getQuizResult(@Body HashMap<String, String> body);

    @GET("/s/chanlist")
    Call<ChanlistParent> getChannelList(@Query("mode") String mode,
                                        @Query("start") int start,
                                        @Query("items") int items);

    @GET
    Call<Version> getAppListVersion(@Url String url);

    @GET
    Call<Apps> getAppList(@Url String url);

    /**
     * Without a leading slash this path resolves under the base URL's own path, unlike /s/chandata
     * used by getUserInfo; both reach the same endpoint only when the base URL has no path
     * segments.
     */
    @GET("s/chandata")
    Call<Chandata> getChandata(@Query("member") String member);

    @POST
    Call<ResponseBody> giveGift(@Url String url, @Body GiftRequest body);


    /**
     * With encoded = true, userId goes into the path unescaped, so a slash inside it adds a path
     * segment; start and items are sent as text.
     */
    @GET("/s/reclist/{user_id}")
    Call<List<RecList>> getRecList(@Path(value = "user_id", encoded = true) String userId, @Query("start") String start,
                                   @Query("items") String items, @Query("type") String type);

    @GET("/s/reclist/recent/followed")
    Call<List<FollowVod>> getFollowVod();

    // Authentication
    @GET("/auth/google/token")
    Call<MyLogin> googleSignIn(@Query("id_token") String idToken);

    // Add image from url
    @Multipart
    @POST
    Call<UploadImage> uploadProfileImage(@Url String url,
                                         @Part MultipartBody.Part image);

    /**
     * The whole address, including any identifier of the video, comes from the caller.
     */
    @GET
    Call<OnlySuccess> deleteLastVideo(@Url String url);

    // 각 포탈에서 제공한 아이디를 vipp id로 변환하는 API
    @GET
    Call<String> superIdToAuthId(@Url String url);

    // Broadcaster change title and category
    @GET("/s/change/title")
    Call<OnlySuccess> changeTitle(@Query("title") String title,
                                  @Query("category") String category);
    // OldSignUp
    @FormUrlEncoded
    @POST("/s/regmember")
    Call<OldSignUp> oldSingUp(@Field("nick") String nick,
                           @Field("email") String email,
                           @Field("password") String password);

    /**
     * Same endpoint as banUser; it differs only by the extra off query parameter. The user_id
     * argument is sent as room and taruid as member.
     */
    @GET("/s/chat/ban")
    Call<OnlySuccess> releaseBanUser(@Query("room") String user_id, @Query("member") String taruid,
                                     @Query("off") int off);
    /**
     * Despite its name, rangeUrl is the full request address.
     */
    @GET
    Call<OnlySuccess> regGCMToServer(@Url String rangeUrl);

    @GET
    Call<ChartDetail> getRanking(@Url String url);

    /**
     * setManager and releaseManager share /s/chat/setmanager, told apart only by off.
     */
    @GET("/s/chat/setmanager")
    Call<OnlySuccess> setManager(@Query("room") String user_id, @Query("member") String member);

    @GET("/s/change/category")
    Call<ResponseBody> changeChannelCategory(@Query("category") String category);


    // For getting notices.
    @GET("/api/notices")
    Call<List<Notice>> getAllNotice();

    /**
     * The noticeId value is percent-encoded into the path, so a slash in it is escaped rather than
     * starting a new segment.
     */
    @GET("/api/notices/{noticeId}")
    Call<Notice> getNoticeDetails(@Path("noticeId") String noticeId);

    @GET("/api/notices/client/nowMain")
    Call<Notice> getNowMainNotice();

    @GET("/s/chat/kick")
    Call<OnlySuccess> kickUser(@Query("room") String room, @Query("member") String member);

    @GET("/s/chat/ban")
    Call<OnlySuccess> banUser(@Query("room") String room, @Query("member") String member);

    /**
     * Same path as setManager, with off added to the query.
     */
    @GET("/s/chat/setmanager")
    Call<OnlySuccess> releaseManager(@Query("room") String room, @Query("member") String member,
                                    @Query("off") int off);
    @GET("/s/chat/ignore")
    Call<OnlySuccess> ignoreUser(@Query("member") String member);

    /**
     * Same path as ignoreUser, with off added; the nick argument is sent as member.
     */
    @GET("/s/chat/ignore")
    Call<OnlySuccess> releaseIgnoreUser(@Query("member") String nick, @Query("off") int off);

    /**
     * 유저 채널 정보를 get하는 API호출
     */
    @GET("/s/chandata")
    Call<User> getUserInfo(@Query("member") String member);

    /**
     * The time argument is sent under the ruler query name.
     */
    @GET("/s/chat/silence")
    Call<OnlySuccess> setSilence(@Query("ruler") String time, @Query("member") String member);

    // 채널 정보 변경
    @GET("/s/change/hub/title")
    Call<OnlySuccess> changeHubTitle(@Query("title") String title, @Query("category") String category);
    @GET("/s/change/bio")
    Call<OnlySuccess> changeBio(@Query("bio") String content);

    // Broadcaster profile image update
    @GET
    Call<OnlySuccess> changeProfileImage(@Url String url);

    // Get login status from server
    @GET("/s/mylogin")
    Call<MyLogin> getLoginStatus();
    @GET("/s/reclist/one/{uuid}")
    Call<List<RecList>> getRecInformation(@Path("uuid") String uuid);

    @GET("/s/broadcast/live/getid")
    Call<BroadcastMongo> getBroadcastMongoInformation();
    @GET("/s/broadcast/request")
    Call<Request> sendRequest(@Query("target") String target);
    /**
     * The map becomes a JSON object in the body.
     */
    @POST("/s/broadcast/live/getidWithUserId")
    Call<BroadcastMongo> getBroadcastUuidWithUserId(@Body HashMap<String, String> userId);

    /**
     * The Category object is serialized as the request body of this refresh call.
     */
    @POST("/s/broadcast/expire/refresh")
    Call<ResponseBody> setBroadcastCategory(@Body Category category);

    /**
     * The token is sent as the Authorization header exactly as passed, so any scheme prefix must
     * already be in it; a null value leaves the header out.
     */
    @POST("/api/users/client/setDeviceUniqueId")
    Call<ResponseBody> setDeviceUniqueId(@Header("Authorization") String Authorization,
                                         @Body HashMap<String, String> uuid);

    /**
     * No header parameter is declared here, so any authorization comes only from whatever the HTTP
     * client adds to every request.
     */
    @POST("/api/deviceBlocks/client/isMyDeviceBlocked")
    Call<ResponseBody> isMyDeviceBlocked(@Body HashMap<String, String> uuid);
}
