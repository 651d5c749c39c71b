/*
 * Exercises the app's HTTP and socket clients directly, with no screens, against a BackendServer
 * started before and stopped after each test. cookieClient chains AddCookiesInterceptor, which
 * sends cookies kept in the default preferences, with ReceivedCookiesInterceptor, which stores the
 * ones the server sets; webApi wraps it in the main API. Because the cookie set lives in
 * preferences, a client built later still carries the session an earlier one received, and several
 * tests depend on that.
 */
package com.melribex.viscoop.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.melribex.viscoop.MyApplication;
import com.melribex.viscoop.http.HttpPostWithJsonAndAuth;
import com.melribex.viscoop.model.Auth;
import com.melribex.viscoop.model.Chat;
import com.melribex.viscoop.model.Member;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.QuizResult;
import com.melribex.viscoop.webSocket.ChatWebSocket;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** The app's network layer against the backend replacement: cookies, auth tokens and the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private BackendServer backend;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private OkHttpClient cookieClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(app));
        builder.addInterceptor(new ReceivedCookiesInterceptor(app));
        return builder.build();
    }

    private ViscoopAPI webApi() {
        return ApiUtils.getViscoopApi(cookieClient());
    }

    private Set<String> storedCookies() {
        // A missing set reads as empty, so the search below then finds no cookie.
        return PreferenceManager.getDefaultSharedPreferences(app).getStringSet(MyApplication.PREF_COOKIES, new HashSet<String>());
    }

    @Test
    public void sessionCookieIsStoredAndSentBack() throws Exception {
        ViscoopAPI api = webApi();
        // Before any login the status is 0; a wrong password gets success 0 and leaves the status
        // at 0.
        assertEquals(0, api.getLoginStatus().execute().body().login);
        assertEquals(0, api.originalLogIn("sunny", "wrong").execute().body().get("success").getAsInt());
        assertEquals(0, api.getLoginStatus().execute().body().login);

        assertEquals(1, api.originalLogIn("sunny", "sunny1234").execute().body().get("success").getAsInt());
        boolean stored = false;
        // One stored cookie must start with "viscoop=".
        for (String cookie : storedCookies()) stored |= cookie.startsWith("viscoop=");
        assertTrue(stored);

        // A client built after login still sends the stored cookie, so the server reports user 2,
        // sunny.
        MyLogin me = webApi().getLoginStatus().execute().body();
        assertEquals(1, me.login);
        assertEquals("2", me.id);
        assertEquals("sunny", me.nick);
    }

    @Test
    public void newApiAndHubClientsReachTheirHosts() throws Exception {
        // The new API client is built without the cookie client and must still fetch notice
        // n-0002.
        assertEquals("n-0002", ApiUtils.getViscoopNewApi().getNoticeDetails("n-0002").execute().body()._id);

        ViscoopAPI hub = ApiUtils.getHubApi(cookieClient());
        // Without a session the hub answers 401; after a login through the web API the same hub
        // client gets through and reports status no_token.
        assertEquals(401, hub.getYoutubeSetting().execute().code());
        webApi().originalLogIn("sunny", "sunny1234").execute();
        assertEquals("no_token", new JSONObject(hub.getYoutubeSetting().execute().body().string()).getString("status"));
    }

    @Test
    public void httpHelpersSendTheAuthTokenTheServerChecks() throws Exception {
        ViscoopAPI api = webApi();
        api.originalLogIn("sunny", "sunny1234").execute();
        // The token is fetched with the session cookie, then sent by HttpPostWithJsonAndAuth
        // outside the cookie client.
        Auth auth = api.getAuthToken("https://api.service.example/api/users/appjoin").execute().body();
        assertNotNull(auth.getToken());
        JSONObject body = new JSONObject().put("superid", "2");
        String url = "https://api.service.example/api/police/check/login";

        HttpPostWithJsonAndAuth withToken = new HttpPostWithJsonAndAuth(url, auth.getToken(), body);
        // A valid token gets stamp "ok" with 200, a made-up token gets 401, and once user 2 is in
        // the backend's jail set the same token gets stamp "jail".
        assertEquals("ok", new JSONObject(withToken.requestHttpPost()).getString("stamp"));
        assertEquals(200, withToken.getResponseCode());

        HttpPostWithJsonAndAuth wrongToken = new HttpPostWithJsonAndAuth(url, "not-a-token", body);
        wrongToken.requestHttpPost();
        assertEquals(401, wrongToken.getResponseCode());

        backend.state().jail.add("2");
        HttpPostWithJsonAndAuth jailed = new HttpPostWithJsonAndAuth(url, auth.getToken(), body);
        assertEquals("jail", new JSONObject(jailed.requestHttpPost()).getString("stamp"));
    }

    @Test
    public void chatSocketEntersTheRoomAndEchoesMessages() throws Exception {
        // The socket uses the session stored by this login; the echo below shows viewer's id as 4.
        webApi().originalLogIn("viewer", "viewer1234").execute();
        final BlockingQueue<Chat> received = new LinkedBlockingQueue<>();
        // Only normal and enter messages go into the queue; the other callbacks are left empty, so
        // unrelated events cannot fill it.
        ChatWebSocket socket = new ChatWebSocket(app, new ChatWebSocket.ChatInterface() {
            @Override public void getMessage(String chatData) { }
            @Override public void getNormalMessage(Chat chatData) { received.add(chatData); }
            @Override public void getInMessage(Chat chatData) { received.add(chatData); }
            @Override public void getSilenceMessage(Chat chatData) { }
            @Override public void getHeartReceived(Chat chatData) { }
            @Override public void getDonateReceived(Chat chatData) { }
            @Override public void getIsLiveInformation(String isLive, String lcst) { }
            @Override public void getMemberList(List<Member> memberList, JSONArray managerList, JSONObject banList) { }
            @Override public void getQuizData(Quiz quizData) { }
            @Override public void getSazafu(Chat chatData) { }
            @Override public void getQuizResultData(QuizResult quizResultData) { }
            @Override public void getLikedMessage(Chat chatData) { }
            @Override public void closedSocket(String str, int code) { }
            @Override public void getHubMessage(Chat chatData) { }
        });
        socket.initWebSocket();
        socket.setRoomNumber("2");
        socket.startWebSocket();
        socket.enterRoom("sunny");
        // poll waits up to ten seconds and returns null on timeout, after which the getType call
        // fails the test.
        Chat in = received.poll(10, TimeUnit.SECONDS);
        assertEquals("in", in.getType());
        assertEquals("viewer", in.getBy());

        // The sent message must come back as a "message" event with the same text from user id 4.
        socket.sendMessage("안녕하세요", "2fc4e9");
        Chat echo = received.poll(10, TimeUnit.SECONDS);
        assertEquals("message", echo.getType());
        assertEquals("안녕하세요", echo.getMsg());
        assertEquals("4", echo.getByid());
        socket.closeWebSocket();
    }
}
