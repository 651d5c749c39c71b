/*
 * Tests private messages, with Page standing in for the hidden page's script. Page opens an OkHttp
 * WebSocket to the backend's private socket, using either the app's stored cookies or a fresh
 * session for another user, and queues each frame it receives. For app-to-server traffic, forward
 * reads the last javascript: URL the app loaded into its hidden WebView and sends its event and
 * data. For server-to-app traffic, deliver takes the next queued frame and runs the bridge method
 * the frame names through call. call invokes the method on its own thread and then idles the main
 * looper. Order matters: each forward must come right after the app action whose URL it reads, and
 * each deliver or next takes exactly one frame.
 */
package com.melribex.viscoop.activity.privateMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.fragment.profile.ProfileMainFragment;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * Private messages from the app's start: the inbox, a new message, the chat room, and the hidden
 * page they talk through. The page's script does not run under Robolectric, so Page does its part:
 * it carries the app's javascript: calls to the page's socket and the socket's answers to the
 * bridge, on another thread as the WebView does.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

    /**
     * Frames arrive on OkHttp's reader thread, so a blocking queue hands them over to the test
     * thread.
     */
    static final class Page extends WebSocketListener implements AutoCloseable {
        final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
        final WebSocket socket;

        Page(OkHttpClient client) {
            // Connects at once; the client's interceptor decides which user the socket belongs to.
            socket = client.newWebSocket(new Request.Builder().url("wss://m.viscoop.com/m/hidden/private/socket").build(), this);
        }

        /** The page of the app's signed-in user (the app's cookies). */
        static Page ofApp(AppDriver d) {
            // Uses the cookies the app stored at sign-in, so it must be built after signIn.
            return new Page(new OkHttpClient.Builder().addInterceptor(new AddCookiesInterceptor(d.app)).build());
        }

        /** The page of another user, signed in on another device. */
        static Page of(AppDriver d, String userId) {
            State state = d.backend.state();
            String session;
            // The backend state is also touched by the server's threads, so the new session is
            // made under its lock.
            synchronized (state) {
                session = state.newSession(state.users.get(userId));
            }
            // Every request, the socket's handshake included, carries that session as the session
            // cookie.
            return new Page(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Cookie", State.SESSION_COOKIE + "=" + session).build())).build());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Each text frame must be a JSON object, since getAsJsonObject fails on anything else.
            frames.add(new JsonParser().parse(text).getAsJsonObject());
        }

        void send(String event, String data) {
            JsonObject frame = new JsonObject();
            frame.addProperty("event", event);
            // Gson's JsonParser.parse reads leniently, so data such as {msg:'hi',members:['4']},
            // with bare keys and single quotes, is accepted.
            frame.add("data", new JsonParser().parse(data));
            socket.send(frame.toString());
        }

        /** Sends what the app last handed the page: javascript:primus.send('event', data). */
        String forward(WebView webView) {
            String url = shadowOf(webView).getLastLoadedUrl();
            // For example, "javascript:primus.send('private_send',{...})" gives "private_send" as
            // group 1 and the object text as group 2. DOTALL lets the data span lines, and the
            // event name must be word characters.
            Matcher m = Pattern.compile("javascript:primus\\.send\\('(\\w+)',(.*)\\)", Pattern.DOTALL).matcher(url);
            // Passing the URL as the message shows what was loaded when it is not a send.
            assertTrue(url, m.matches());
            send(m.group(1), m.group(2));
            return m.group(1);
        }

        JsonObject next() throws InterruptedException {
            // Waits at most 10 s; a missing frame then fails with a message instead of blocking
            // the test.
            JsonObject frame = frames.poll(10, TimeUnit.SECONDS);
            assertNotNull("a frame from the page's socket", frame);
            return frame;
        }

        /** Hands the next frame to the bridge method it names, as the page does. */
        JsonObject deliver(WebView webView) throws Exception {
            JsonObject frame = next();
            // The frame's "call" names the bridge method, and its "data" is turned back into the
            // method's single String argument.
            call(webView, frame.get("call").getAsString(), frame.get("data").toString());
            return frame;
        }

        @Override
        public void close() {
            // Closes with the WebSocket normal-closure code 1000.
            socket.close(1000, null);
        }
    }

    /** Calls a bridge method of the WebView's "android" object on a thread of its own. */
    static void call(WebView webView, String name, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // Looks up a public method taking as many Strings as there are args, so a wrong name or
        // count fails here.
        Method method = bridge.getClass().getMethod(name, types);
        // The WebView calls bridge methods off the main thread, so the method runs on a thread of
        // its own, and join waits until it returns.
        Thread thread = new Thread(() -> {
            try {
                method.invoke(bridge, (Object[]) args);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        thread.join();
        // Idling then runs whatever the bridge method posted to the main thread, such as list
        // updates or activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ListView list, int position) {
        // A null convertView builds a fresh row on each call, so calls for the same position give
        // different View objects.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** From the app's start (signed in): the profile tab's menu row "쪽지함" opens the inbox, which lists the rooms. */
    static PrivateMessageHomeActivity inbox(AppDriver d, Page page) throws Exception {
        MainActivity main = d.launchUntil(MainActivity.class);
        main.findViewById(R.id.profileTab).performClick();
        RecyclerView menu = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileMainFragment) menu = f.getView().findViewById(R.id.recyclerView);
        }
        RecyclerView rows = menu;
        // Lays the menu out by hand on each poll until every adapter item has a child view, so the
        // loop below can find the inbox row by its title.
        AppDriver.waitUntil("the profile menu", () -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            return rows.getChildCount() > 0 && rows.getChildCount() == rows.getAdapter().getItemCount();
        });
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text(row, R.id.titleTextView).equals(main.getString(R.string.activity_private_main_text1))) row.performClick();
        }
        PrivateMessageHomeActivity inbox = d.openNext(PrivateMessageHomeActivity.class);
        // The rooms are loaded before returning, so callers get a filled list.
        openRooms(inbox, page);
        return inbox;
    }

    /** The inbox's page connects and asks for the rooms; their answer fills the list. */
    static void openRooms(PrivateMessageHomeActivity inbox, Page page) throws Exception {
        WebView web = inbox.findViewById(R.id.privateHomeHiddenWebView);
        // "connected" is what the page calls once its socket is up. The app answers by asking for
        // the rooms, and the rooms' answer is delivered back through the bridge.
        call(web, "connected");
        assertEquals("private_list_room", page.forward(web));
        page.deliver(web);
    }

    @Test
    public void hiddenPageIsServedWhereTheAppLoadsIt() throws Exception {
        // Pages for users "3" and "4" get sessions straight from the backend, so they work before
        // the app signs in.
        try (AppDriver d = AppDriver.start(); Page gamer = Page.of(d, "3"); Page viewer = Page.of(d, "4")) {
            d.signIn("sunny");
            Page page = Page.ofApp(d);
            inbox(d, page).findViewById(R.id.makeNewMessageButton).performClick();
            MakePrivateMessageActivity make = d.openNext(MakePrivateMessageActivity.class);
            String url = shadowOf((WebView) make.findViewById(R.id.makeChatHiddenWebView)).getLastLoadedUrl();
            // Fetches the hidden page's URL without cookies and checks it carries the socket
            // script and the call to android.connected().
            String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            assertTrue(html.contains("var primus=") && html.contains("/m/hidden/private/socket") && html.contains("android.connected()"));
            // Another user's room stays closed to me.
            gamer.send("private_send_member", "{msg:'hi',members:['4']}");
            String uuid = gamer.next().getAsJsonObject("data").get("uuid").getAsString();
            assertEquals("receivePush", viewer.next().get("call").getAsString());
            // The app's user, not a member of that room, gets an onError answer when reading it.
            page.send("private_read_room", "{uuid:'" + uuid + "'}");
            assertEquals("onError", page.next().get("call").getAsString());
        }
    }

    @Test
    public void inboxListsMyRoomsAndOpensThem() throws Exception {
        try (AppDriver d = AppDriver.start(); Page gamer = Page.of(d, "3")) {
            // The room with the app's user "2" exists before sign-in, so the inbox lists it on its
            // first load.
            gamer.send("private_send_member", "{msg:'안녕',members:['2']}");
            String uuid = gamer.next().getAsJsonObject("data").get("uuid").getAsString();
            d.signIn("sunny");
            Page page = Page.ofApp(d);
            PrivateMessageHomeActivity inbox = inbox(d, page);
            ListView list = inbox.findViewById(R.id.privateRoomListView);
            assertEquals(1, list.getAdapter().getCount());
            View room = row(list, 0);
            assertEquals("gamer", text(room, R.id.roomPartnerNick));
            assertEquals("안녕", text(room, R.id.roomLastMessage));

            inbox.findViewById(R.id.makeNewMessageButton).performClick();
            d.openNext(MakePrivateMessageActivity.class);
            room.performClick();
            // Clicking the room starts the chat room with its uuid and finishes the inbox.
            assertEquals(uuid, d.nextStarted().getStringExtra("uuid"));
            assertTrue(inbox.isFinishing());
        }
    }

    @Test
    public void newMessageFindsTheUserAndOpensTheRoom() throws Exception {
        try (AppDriver d = AppDriver.start(); Page gamer = Page.of(d, "3")) {
            d.signIn("sunny");
            Page page = Page.ofApp(d);
            inbox(d, page).findViewById(R.id.makeNewMessageButton).performClick();
            MakePrivateMessageActivity make = d.openNext(MakePrivateMessageActivity.class);
            EditText search = make.findViewById(R.id.searchUserEditText);
            // "zz" matches no user and brings the no-result toast; "gam" matches exactly one.
            search.setText("zz");
            AppDriver.waitUntil("the no-result toast", () -> make.getString(R.string.make_private_message_activity_toast1)
                    .equals(ShadowToast.getTextOfLatestToast()));
            search.setText("gam");
            ListView results = make.findViewById(R.id.makeChatRoomListView);
            AppDriver.waitUntil("a search result", () -> results.getAdapter().getCount() == 1);
            row(results, 0).performClick();
            // The selected-recipient label is the string resource followed by the nick.
            assertEquals(make.getString(R.string.make_private_message_activity_text1) + "gamer",
                    text(make.findViewById(android.R.id.content), R.id.makeChatSelectedTextView));

            ((EditText) make.findViewById(R.id.makeChatMessageEditText)).setText("첫 쪽지");
            make.findViewById(R.id.makeChatMessageButton).performClick();
            WebView web = make.findViewById(R.id.makeChatHiddenWebView);
            assertEquals("private_send_member", page.forward(web));
            // Delivering the send's answer runs the bridge, which opens the chat room with the
            // uuid from that answer. Gamer's socket gets the same uuid and message as a push.
            String uuid = page.deliver(web).getAsJsonObject("data").get("uuid").getAsString();
            Intent room = d.nextStarted();
            assertEquals(PrivateMessageChatRoom.class.getName(), room.getComponent().getClassName());
            assertEquals(uuid, room.getStringExtra("uuid"));
            JsonObject push = gamer.next().getAsJsonObject("data");
            assertEquals("첫 쪽지", push.get("msg").getAsString());
            assertEquals(uuid, push.get("uuid").getAsString());
        }
    }

    @Test
    public void profileMessageEntryPreselectsTheRecipient() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.signIn("sunny");
            Page page = Page.ofApp(d);
            d.launchUntil(MainActivity.class);
            // A user's profile (as the ranking and search rows open it) has the "message" entry.
            ProfileActivity profile = AppDriver.open(ProfileActivity.class,
                    new Intent(d.app, ProfileActivity.class).putExtra("userId", "3"));
            View message = profile.findViewById(R.id.messageButton);
            AppDriver.waitUntil("the profile", () -> message.getVisibility() == View.VISIBLE);
            message.performClick();
            MakePrivateMessageActivity make = d.openNext(MakePrivateMessageActivity.class);
            assertEquals("gamer", make.getIntent().getStringExtra("othersNick"));
            // Opened from a profile, the recipient is already set, so the user search is hidden.
            assertEquals(View.GONE, make.findViewById(R.id.searchUserEditText).getVisibility());
            ((EditText) make.findViewById(R.id.makeChatMessageEditText)).setText("hi");
            make.findViewById(R.id.makeChatMessageButton).performClick();
            page.forward(make.findViewById(R.id.makeChatHiddenWebView));
            // next rather than deliver: the answer frame is only read and no bridge method runs,
            // so no room opens.
            assertEquals("private_send_member_res", page.next().get("call").getAsString());
        }
    }

    @Test
    public void chatRoomShowsSendsReloadsOnPushAndGoesBack() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));   // UTC+5:30
        try (AppDriver d = AppDriver.start(); Page gamer = Page.of(d, "3")) {
            gamer.send("private_send_member", "{msg:'안녕 sunny',members:['2']}");
            String uuid = gamer.next().getAsJsonObject("data").get("uuid").getAsString();
            d.signIn("sunny");
            Page page = Page.ofApp(d);
            row(inbox(d, page).findViewById(R.id.privateRoomListView), 0).performClick();
            PrivateMessageChatRoom room = d.openNext(PrivateMessageChatRoom.class);
            WebView web = room.findViewById(R.id.chatroomHiddenWebView);
            ListView list = room.findViewById(R.id.privateChatRoomListView);

            call(web, "connected");
            assertEquals("private_read_room", page.forward(web));
            String stamp = page.deliver(web).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("stamp").getAsString();
            // The room asks for the partner's profile only after the messages have come back.
            assertEquals("load_profile", page.forward(web));   // the partner's, asked last
            page.deliver(web);
            assertEquals("gamer", text(room.findViewById(android.R.id.content), R.id.privateChatRoomNickTextView));
            // Runs main-looper work delayed by up to 500 ms, after which the list shows the one
            // message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(1, list.getAdapter().getCount());
            View theirs = row(list, 0);
            assertEquals(View.VISIBLE, theirs.findViewById(R.id.othersMessage).getVisibility());
            assertEquals("안녕 sunny", text(theirs, R.id.othersMSG));
            ZonedDateTime at = Instant.parse(stamp).atZone(ZoneId.of("Asia/Kolkata"));
            // The expected time is the stamp in UTC+5:30, with the hour unpadded and the minute
            // padded to two digits; for example, a stamp at 12:00 UTC reads 17:30.
            assertEquals(String.format("%d%s%02d%s%02d%s %d:%02d", at.getYear(), room.getString(R.string.record_activity_date1),
                    at.getMonthValue(), room.getString(R.string.record_activity_date2), at.getDayOfMonth(),
                    room.getString(R.string.record_activity_date3), at.getHour(), at.getMinute()), text(theirs, R.id.othersTime));

            // Send by button, then by the keyboard's send key; each re-reads the room.
            EditText edit = room.findViewById(R.id.privateChatRoomEditText);
            edit.setText("반가워");
            room.findViewById(R.id.privateChatRoomSendButton).performClick();
            // Each send replaces the last loaded URL, so it is forwarded before the next send
            // overwrites it.
            assertEquals("private_send", page.forward(web));
            edit.setText("또 봐");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertEquals("private_send", page.forward(web));
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, the last URL is one read of the room. Its answer holds all three
            // messages, with the latest at index 2.
            assertEquals("private_read_room", page.forward(web));
            page.deliver(web);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("또 봐", text(row(list, 2), R.id.myMSG));
            assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.myMessage).getVisibility());

            // The partner's new message arrives as a push and reloads the room.
            gamer.send("private_send", "{msg:'잘 지내',target:'" + uuid + "'}");
            // Gamer's message to the room reaches the app as a "receivePush" call, which makes the
            // app read the room again.
            assertEquals("receivePush", page.deliver(web).get("call").getAsString());
            assertEquals("private_read_room", page.forward(web));
            page.deliver(web);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ListAdapter messages = list.getAdapter();
            // The partner's new message is the fourth entry, index 3.
            assertEquals("잘 지내", text(messages.getView(3, null, list), R.id.othersMSG));

            // Back returns to a new inbox, which gets my id as an int.
            room.findViewById(R.id.privateChatRoomBackButton).performClick();
            PrivateMessageHomeActivity inbox = d.openNext(PrivateMessageHomeActivity.class);
            // The new inbox needs its own connect and rooms answer before its row can be read.
            openRooms(inbox, page);
            View again = row(inbox.findViewById(R.id.privateRoomListView), 0);
            assertEquals("gamer", text(again, R.id.roomPartnerNick));
            assertEquals("잘 지내", text(again, R.id.roomLastMessage));
        } finally {
            // The zone is restored in finally, so later tests see the default even after a
            // failure.
            TimeZone.setDefault(zone);
        }
    }
}
