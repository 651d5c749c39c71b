/*
 * Robolectric tests that drive the live player screen from the app's live tab, through AppDriver,
 * against a stub backend whose State the tests seed, change mid-flow and inspect afterwards. The
 * helpers near the top sign in and open a channel, run the main looper in half-second steps until
 * a condition holds, and read chat rows as flattened text. Peer opens a second chat socket with a
 * session of its own, so another user can join, talk, send quizzes or be kicked. Code that touches
 * State while the stub server's threads may be using it synchronizes on the State object.
 */
package com.melribex.viscoop.activity.live;

import static com.melribex.viscoop.AppDriver.fragment;
import static com.melribex.viscoop.AppDriver.holderAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.model.quiz.SubmitAnswer;
import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.fragment.live.CommunicationLiveFragment;
import com.melribex.viscoop.gcm.GCMNotificationIntentService;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Router;
import stubserver.State;

/** The live player's jobs, each from the app's start (the live tab) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone's screen: the chat keeps room under the square video
public class SocialPlayerActivityTest {

    /** Signs the user in, starts the app and taps the first channel of the live tab (sunny's, live). */
    static SocialPlayerActivity openLive(AppDriver d, String user) throws Exception {
        // Sign-in comes before launch so the app starts with a session; the caller gets the player
        // only once the chat shows the user's own join row.
        d.signIn(user);
        SocialPlayerActivity player = openFromLiveTab(d);
        // The join notice row is the user's nick followed by the fixed notice text, so this only
        // passes once the socket has entered the room.
        tick("the chat to join", () -> rows(player).contains(user + "님이 입장하셨습니다."));
        return player;
    }

    /**
     * Opens the player without waiting for the chat, for flows where the player is expected to
     * close before any row appears.
     */
    static SocialPlayerActivity openFromLiveTab(AppDriver d) throws Exception {
        MainActivity main = d.launchUntil(MainActivity.class);
        RecyclerView list = fragment(main, CommunicationLiveFragment.class).getView().findViewById(R.id.recyclerView);
        // The live list fills from a network answer, so the first holder may not exist yet when
        // the tab shows.
        AppDriver.waitUntil("the live list", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // openNext returns the activity that the row's click started.
        return d.openNext(SocialPlayerActivity.class);
    }

    /** Lets the app run, its clock moving half a second a step, until the condition holds. */
    static void tick(String what, Callable<Boolean> condition) throws Exception {
        // At most 120 steps, so the looper clock moves at most 60 seconds; the real 50 ms sleep
        // gives network and socket threads time to deliver their answers.
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Boolean.TRUE.equals treats a null result as false instead of throwing.
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The texts of the chat rows on screen (the list scrolled to its end), one row a line. */
    static String rows(SocialPlayerActivity player) {
        // Only attached children are read, so the text is the rows laid out after scrolling to the
        // end, not the whole adapter.
        RecyclerView list = player.findViewById(R.id.recyclerView);
        scrollToEnd(list);
        StringBuilder sb = new StringBuilder();
        // Nested texts are joined with no separator, so a nick "gamer" above a message "hi" reads
        // "gamerhi"; the expectations in the tests rely on this.
        for (int i = 0; i < list.getChildCount(); i++) sb.append(text(list.getChildAt(i))).append('\n');
        return sb.toString();
    }

    static void scrollToEnd(RecyclerView list) {
        // An empty adapter is skipped, which avoids scrolling to position -1; idling afterwards
        // lets the layout pass run before the children are read.
        if (list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first: a TextView gives its own text, a ViewGroup the concatenation of its children,
     * and any other view an empty string.
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static void say(SocialPlayerActivity player, String message) {
        EditText edit = player.findViewById(R.id.chatEditText);
        edit.setText(message);
        // The send action goes through the field's editor-action listener, the same path as the
        // keyboard's send key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Another user's phone in a room: a chat socket of its own, with its own session. */
    static final class Peer extends WebSocketListener {
        final List<String> frames = new CopyOnWriteArrayList<>();
        final WebSocket socket;
        volatile int closeCode;

        Peer(AppDriver d, String nick, String ownerNick) {
            // The session is created for the user found by nick or email, the same way the app's
            // own session exists on the stub server.
            State state = d.backend.state();
            String session;
            synchronized (state) {
                session = state.newSession(state.userByNickOrEmail(nick));
            }
            // The session cookie makes the stub server treat this socket as that user.
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://chat.example/x/newchat/websocket/")
                    .header("Cookie", State.SESSION_COOKIE + "=" + session).build(), this);
            // OkHttp queues the frame until the socket opens; the room is named by its owner's
            // nick, sent as a JSON string.
            send("enterRoom", "\"" + ownerNick + "\"");
        }

        /**
         * No escaping is done: data must already be valid JSON, either a quoted string or an
         * object.
         */
        void send(String action, String data) {
            socket.send("{\"action\":\"" + action + "\",\"data\":" + data + "}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Holds the server's close code; the tests wait for a specific code after a kick and
            // another after a ban.
            closeCode = code;
        }
    }

    /** A row of the list that shows the text (waiting for it). */
    static View row(RecyclerView list, String text) throws Exception {
        // A one-element array lets the lambda store its result; the loop does not break, so the
        // last matching child on screen wins.
        View[] found = new View[1];
        tick("a row with " + text, () -> {
            scrollToEnd(list);
            for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The swipe moves 500 px left at a fixed height over 40 ms, in the view's own coordinates,
     * with the events dispatched straight to the view.
     */
    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The profile dialog that the given tap opens (waiting for its two calls). */
    static View profile(Runnable tap) throws Exception {
        // Remembering the latest dialog before the tap lets the wait tell the new dialog apart
        // from one already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        tick("the profile dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The root view is reached through a view inside the profile layout, so the caller can
        // find the profile's buttons on it.
        return ShadowDialog.getLatestDialog().findViewById(R.id.nicknameInFloating).getRootView();
    }

    /** The profile dialog of a viewer, opened from the viewer list. */
    static View memberProfile(SocialPlayerActivity player, String nick) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // The viewer list is itself a dialog, so the same before-and-after check tells when it has
        // opened.
        player.findViewById(R.id.userListButton).performClick();
        tick("the viewer list", () -> ShadowDialog.getLatestDialog() != before);
        RecyclerView members = ShadowDialog.getLatestDialog().findViewById(R.id.memberRecyclerView);
        View member = row(members, nick);
        // Tapping the member's row opens the profile dialog, which profile then waits for.
        return profile(member::performClick);
    }

    @Test
    public void opensLiveChannelWithHeaderPlayerAndChat() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // Live since 3,723,000 ms ago is 1 h 2 min 3 s, so the elapsed label reads 01:02:03
            // and then counts on; the pattern accepts anything up to 01:09:59.
            d.backend.state().channels.get("2").liveSince = System.currentTimeMillis() - 3_723_000L;
            SocialPlayerActivity player = openLive(d, "viewer");
            assertEquals("sunny", ((TextView) player.findViewById(R.id.nickTextView)).getText().toString());
            // The stub's starting heart count for sunny's channel; later tests count up from this
            // 25.
            assertEquals("25", ((TextView) player.findViewById(R.id.heartCountTextView)).getText().toString());
            PlayerView video = player.findViewById(R.id.player_view);
            assertEquals("https://play1.liveapp.example:25671/live/play/2/orig",
                    video.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
            View live = player.findViewById(R.id.liveLayout);
            // The LIVE badge appears only after a later step, so it is waited for rather than read
            // at once.
            tick("the LIVE badge", () -> live.getVisibility() == View.VISIBLE);
            String elapsed = ((TextView) player.findViewById(R.id.timeTextView)).getText().toString();
            assertTrue(elapsed, elapsed.matches("01:0\\d:\\d\\d"));
        }
    }

    @Test
    public void channelInfoFailingLeavesTheHeaderAndKeepsThePlayer() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // An outage entry makes the stub answer the channel-info path with HTTP 500.
            d.backend.state().outages.put("/s/chandata", 500);
            SocialPlayerActivity player = openLive(d, "viewer");
            // With the channel info failed, the header nick stays empty while the activity keeps
            // running.
            assertEquals("", ((TextView) player.findViewById(R.id.nickTextView)).getText().toString());
            assertFalse(player.isFinishing());
        }
    }

    @Test
    public void chatGoesOutAndComesBackAsRows() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SocialPlayerActivity player = openLive(d, "viewer");
            RecyclerView chat = player.findViewById(R.id.recyclerView);
            // The expected row keeps the first word and the message's last character but shows two
            // asterisks in place of the rest.
            say(player, "안녕 병신아");
            row(chat, "viewer안녕 **아");

            // The settings dialog's third color is picked, and the balloon button is switched on
            // before the next message goes out.
            player.findViewById(R.id.settingButton).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.threeColor).performClick();
            player.findViewById(R.id.balloonButton).performClick();
            say(player, "풍선");
            View balloon = row(chat, "viewer님의 풍선 메시지");
            // The balloon row's message is drawn in the color picked in the settings dialog.
            assertEquals(Color.parseColor("#ef7ab7"), ((TextView) balloon.findViewById(R.id.message)).getCurrentTextColor());

            // A second user joining sunny's room produces a join row on the viewer's screen, and
            // its message appears as nick plus text.
            Peer gamer = new Peer(d, "gamer", "sunny");
            row(chat, "gamer님이 입장하셨습니다.");
            gamer.send("message", "{\"type\":\"message\",\"msg\":\"반가워요\",\"color\":\"498ae2\",\"room\":\"2\"}");
            row(chat, "gamer반가워요");
        }
    }

    @Test
    public void heartsAndGiftsReachTheServerAndTheRoom() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            State state = d.backend.state();
            // User "4" is the viewer: 300 hearts, less 1 single heart and 150 sent at once, leaves
            // the 149 asserted below.
            state.users.get("4").heart = 300;
            SocialPlayerActivity player = openLive(d, "viewer");
            TextView hearts = player.findViewById(R.id.heartCountTextView);
            player.findViewById(R.id.heartImageView).performClick();
            // One heart raises the channel's count from 25 to 26.
            tick("one heart", () -> hearts.getText().toString().equals("26"));

            player.findViewById(R.id.heartManyLayout).performClick();
            assertEquals(View.VISIBLE, player.findViewById(R.id.heartDetailLayout).getVisibility());
            EditText amount = player.findViewById(R.id.heartAmountEditText);
            // An amount of 50 gets this toast instead of being sent; 150 is accepted and raises
            // the count from 26 to 176.
            amount.setText("50");
            player.findViewById(R.id.sendHeartButton).performClick();
            assertEquals(player.getString(R.string.social_player_act_01), ShadowToast.getTextOfLatestToast());
            amount.setText("150");
            player.findViewById(R.id.sendHeartButton).performClick();
            tick("many hearts", () -> hearts.getText().toString().equals("176"));
            row(player.findViewById(R.id.recyclerView), "viewer님이 하트 150개를 보냈습니다!");
            assertEquals(149, state.users.get("4").heart);
            // A successful bulk send also hides the amount panel.
            assertEquals(View.GONE, player.findViewById(R.id.heartDetailLayout).getVisibility());

            int[] items = {R.id.roseLayout, R.id.sapLayout, R.id.staminaLayout, R.id.bananaLayout};
            // Each pass opens the gift panel, picks one item, sets the amount to i + 1 and sends;
            // waiting for the n-th record keeps the gifts in order.
            for (int i = 0; i < items.length; i++) {
                player.findViewById(R.id.giftStartButton).performClick();
                player.findViewById(items[i]).performClick();
                ((EditText) player.findViewById(R.id.giftAmountEditText)).setText(String.valueOf(i + 1));
                player.findViewById(R.id.sendGiftButton).performClick();
                int n = i + 1;
                tick("gift " + n, () -> state.gifts.size() == n);
            }
            String sent = "";
            for (Map<String, Object> gift : state.gifts) sent += gift.get("item_id") + "x" + gift.get("amount") + " ";
            // Four gifts, recorded in order with amounts 1 to 4.
            assertEquals("first_flower_rosex1 first_gem_sapphirex2 first_drug_powerdrinkx3 first_fruit_bananax4 ", sent);
            // The sender's cash and the receiving user's donation total after all four gifts.
            assertEquals(10, state.users.get("4").cash);
            assertEquals(130, state.users.get("2").donation);

            row(player.findViewById(R.id.recyclerView), "viewer바나나+4");
            EditText giftAmount = player.findViewById(R.id.giftAmountEditText);
            // The amount field goes back to "1" only once the server has answered the last gift.
            tick("the gift amount reset by the answer", () -> giftAmount.getText().toString().equals("1"));
        }
    }

    @Test
    public void liveListSwitchesChannelInPlace() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            State state = d.backend.state();
            SocialPlayerActivity player = openLive(d, "viewer");
            tick("the LIVE badge", () -> player.findViewById(R.id.liveLayout).getVisibility() == View.VISIBLE);
            // A left swipe on the top area opens the list of other live channels.
            swipeLeft(player.findViewById(R.id.topLayout));
            assertEquals(View.VISIBLE, player.findViewById(R.id.liveListLayout).getVisibility());
            RecyclerView others = player.findViewById(R.id.liveRecyclerView);
            row(others, "gamer").performClick();
            // After the pick, the other-channels list holds a single entry.
            assertEquals(1, others.getAdapter().getItemCount());

            TextView nick = player.findViewById(R.id.nickTextView);
            // The switch happens inside the same activity: header, stream URI and chat room all
            // change without a new screen.
            tick("the new header", () -> nick.getText().toString().equals("gamer"));
            assertEquals(View.GONE, player.findViewById(R.id.liveListLayout).getVisibility());
            PlayerView video = player.findViewById(R.id.player_view);
            assertEquals("https://play1.liveapp.example:25671/live/play/3/orig",
                    video.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
            // The new room's chat starts with the viewer's own join row, so rows from the old room
            // are gone.
            tick("the new room", () -> rows(player).startsWith("viewer님이 입장하셨습니다.\n"));

            // The quiz ranking is the new channel's broadcast.
            synchronized (state) {
                // A correct answer seeded under channel 3's broadcast; a ranking of exactly one
                // row shows that the ranking asks for the new channel's broadcast.
                state.submitAnswers.add(new LinkedHashMap<>(Router.map("broadcastUuid", "b-3-0001", "userId", "4",
                        "mongoUserId", state.users.get("4").authId, "correct", true, "reward", 5)));
            }
            // Here gamer is the room owner, so its socket enters its own room to send the quiz.
            Peer gamer = new Peer(d, "gamer", "gamer");
            gamer.send("message", "{\"type\":\"quiz\",\"quizType\":1,\"content\":\"?\",\"count\":30,\"room\":\"3\"}");
            tick("the quiz", () -> player.findViewById(R.id.quizLayout).getVisibility() == View.VISIBLE);
            player.findViewById(R.id.quizResultTestButton).performClick();
            RecyclerView ranking = player.findViewById(R.id.settlementRecyclerView);
            tick("the ranking", () -> ranking.getAdapter().getItemCount() == 1);

            // The stream's end shows the other live channels.
            synchronized (state) {
                // Once channel 3 stops being live, the player hides the LIVE badge, shows the
                // other-channels list again and offers sunny's channel.
                state.channels.get("3").live = false;
            }
            tick("the list at the stream's end", () -> player.findViewById(R.id.liveListLayout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, player.findViewById(R.id.liveLayout).getVisibility());
            row(others, "sunny");
        }
    }

    @Test
    public void viewerListAndProfileActionsReachTheServerAndTheRoom() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            State state = d.backend.state();
            // sunny opens its own channel, so the profile dialog offers owner actions over
            // viewers.
            SocialPlayerActivity player = openLive(d, "sunny");
            RecyclerView chat = player.findViewById(R.id.recyclerView);
            Peer gamer = new Peer(d, "gamer", "sunny");
            row(chat, "gamer님이 입장하셨습니다.");

            View dialog = memberProfile(player, "gamer");
            assertEquals("gamer", ((TextView) dialog.findViewById(R.id.nicknameInFloating)).getText().toString());
            dialog.findViewById(R.id.setManager).performClick();
            row(chat, "sunny님이 gamer님을 매니저로 지정했습니다.");
            // Room managers are stored by user id; gamer's id is "3".
            assertTrue(state.room("2").managers.contains("3"));

            // The nick of a chat line opens the same dialog.
            gamer.send("message", "{\"type\":\"message\",\"msg\":\"hi\",\"color\":\"498ae2\",\"room\":\"2\"}");
            View line = row(chat, "gamerhi");
            // With gamer already a manager, the same button now shows the release label, and a tap
            // reverses the grant.
            dialog = profile(() -> line.findViewById(R.id.nicknameTextView).performClick());
            TextView manager = dialog.findViewById(R.id.setManager);
            assertEquals(player.getString(R.string.social_player_act_12), manager.getText().toString());
            manager.performClick();
            row(chat, "sunny님이 gamer님을 매니저에서 해제했습니다.");
            // The withdrawn flag stays set for the tap and the two-second run, and is cleared
            // before the next profile is opened.
            state.users.get("3").withdrawn = true; // gone from the service, its line still in the chat
            Dialog shown = ShadowDialog.getLatestDialog();
            row(chat, "gamerhi").findViewById(R.id.nicknameTextView).performClick();
            AppDriver.runFor(2000);
            assertTrue(ShadowDialog.getLatestDialog() == shown); // no profile to show, and no crash
            state.users.get("3").withdrawn = false;

            memberProfile(player, "gamer").findViewById(R.id.shutDown).performClick();
            // Silencing is recorded as an entry for user "3" in the room's silencedUntil map.
            tick("the silence", () -> state.room("2").silencedUntil.containsKey("3"));
            memberProfile(player, "gamer").findViewById(R.id.ignore).performClick();
            row(chat, "gamer님을 무시합니다.");
            assertTrue(state.ignores.get("2").contains("3"));
            memberProfile(player, "gamer").findViewById(R.id.followLayout).performClick();
            // The server records the follow before the app has its answer: wait for both.
            tick("the follow", () -> state.followsOf("2").contains("3")
                    && player.getString(R.string.social_player_act_02).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(player.getString(R.string.social_player_act_02), ShadowToast.getTextOfLatestToast());

            // A kick closes gamer's socket with code 4001, yet a fresh socket can still enter and
            // see gamer's own frames.
            memberProfile(player, "gamer").findViewById(R.id.pushOut).performClick();
            row(chat, "sunny님이 gamer님을 강제 퇴장시켰습니다.");
            tick("the kicked socket", () -> gamer.closeCode == 4001);
            Peer again = new Peer(d, "gamer", "sunny");
            tick("the return", () -> again.frames.toString().contains("gamer"));
            // A ban is stored in the room's ban list and closes the returning socket with 4003.
            memberProfile(player, "gamer").findViewById(R.id.prohibitComeIn).performClick();
            row(chat, "sunny님이 gamer님을 입장 금지했습니다.");
            assertTrue(state.room("2").bans.contains("3"));
            tick("the banned socket", () -> again.closeCode == 4003);
        }
    }

    @Test
    public void kickedViewerLosesTheChatButKeepsThePlayer() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SocialPlayerActivity player = openLive(d, "viewer");
            // sunny's socket is in the room so that its later message would reach the viewer if
            // the viewer were still in the chat.
            Peer sunny = new Peer(d, "sunny", "sunny");
            String session;
            synchronized (d.backend.state()) {
                // A fresh session for user "2" lets the test call the kick endpoint as the owner,
                // outside the viewer's app; the response is closed right away.
                session = d.backend.state().newSession(d.backend.state().users.get("2"));
            }
            new OkHttpClient().newCall(new Request.Builder().url("https://m.castapp.example/s/chat/kick?room=2&member=4")
                    .header("Cookie", State.SESSION_COOKIE + "=" + session).build()).execute().close();
            // The kick notice still reaches the viewer; after it, neither the viewer's own message
            // nor sunny's "bye" shows up.
            row(player.findViewById(R.id.recyclerView), "sunny님이 viewer님을 강제 퇴장시켰습니다.");
            say(player, "아직 있어요");
            AppDriver.runFor(1000);
            assertTrue(!rows(player).contains("아직 있어요"));
            sunny.send("message", "{\"type\":\"message\",\"msg\":\"bye\",\"color\":\"498ae2\",\"room\":\"2\"}");
            AppDriver.runFor(1000);
            assertTrue(!rows(player).contains("bye"));
            // The player itself stays open after the kick.
            assertTrue(!player.isFinishing());
        }
    }

    @Test
    public void reportSendsTheReportAndBothScreenshots() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // The storage permission is granted before the player opens.
            shadowOf(d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SocialPlayerActivity player = openLive(d, "viewer");
            // The device's GPU gives the video's TextureView its surface; Robolectric has none.
            ((TextureView) ((PlayerView) player.findViewById(R.id.player_view)).getVideoSurfaceView()).setSurfaceTexture(new SurfaceTexture(0));
            Dialog before = ShadowDialog.getLatestDialog();
            // The header's profile image opens the owner's profile, and its report button leads to
            // the report dialog.
            profile(() -> player.findViewById(R.id.profileImageView).performClick()).findViewById(R.id.reportUser).performClick();
            tick("the report dialog", () -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().findViewById(R.id.reportSubmitButton) != null);
            Dialog report = ShadowDialog.getLatestDialog();
            assertEquals("sunny", ((TextView) report.findViewById(R.id.reportNicknameTextView)).getText().toString());
            // Submitting with no detail shows this toast and nothing is recorded; the detail is
            // then filled in and sent.
            report.findViewById(R.id.reportSubmitButton).performClick();
            assertEquals(player.getString(R.string.some_string_91), ShadowToast.getTextOfLatestToast());
            ((EditText) report.findViewById(R.id.reportDetailEditText)).setText("욕설");
            report.findViewById(R.id.reportSubmitButton).performClick();
            tick("the report toast", () -> player.getString(R.string.some_string_79).equals(ShadowToast.getTextOfLatestToast()));
            Map<String, Object> sent = d.backend.state().reports.get(0);
            // The report names the owner by both its id "2" and its auth id; the content is the
            // detail joined to the nick with " : ", and two media are attached.
            assertEquals("2", sent.get("toUserSuperId"));
            assertEquals(d.backend.state().users.get("2").authId, sent.get("toUser"));
            assertEquals("TO_LIVE_모욕", sent.get("category"));
            assertEquals("욕설 : sunny", sent.get("content"));
            assertEquals(2, ((List<?>) sent.get("medias")).size());
        }
    }

    @Test
    public void shareAndRecommend() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SocialPlayerActivity player = openLive(d, "viewer");
            // The share card is a chat row naming the channel owner; its button starts a chooser
            // around a share intent.
            View card = row(player.findViewById(R.id.recyclerView), "sunny님의 방송을 공유해주세요.");
            card.findViewById(R.id.shareButton).performClick();
            Intent chooser = d.nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://m.liveapp.example/share/f/2"));

            // The recommendation runs after the confirm dialog's positive button, and the app logs
            // the response code under the RECOMMEND tag.
            player.findViewById(R.id.recommendButton).performClick();
            androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            tick("the recommendation", () -> ShadowLog.getLogsForTag("RECOMMEND").size() > 0);
            assertEquals("200", ShadowLog.getLogsForTag("RECOMMEND").get(0).msg);
        }
    }

    @Test
    public void quizPanelSubmitsTheAnswerThenShowsWinnersAndRanking() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            State state = d.backend.state();
            SocialPlayerActivity player = openLive(d, "viewer");
            Peer sunny = new Peer(d, "sunny", "sunny");
            // A multiple-choice quiz whose correct answer is the second choice, worth 10 hearts.
            sunny.send("message", "{\"type\":\"quiz\",\"quizType\":0,\"quizCode\":\"q-1\",\"content\":\"1+1?\",\"answerOne\":\"1\","
                    + "\"answerTwo\":\"2\",\"answerThree\":\"3\",\"answerFour\":\"4\",\"multipleCorrectAnswer\":2,\"count\":3,"
                    + "\"reward\":10,\"quizNumber\":1,\"room\":\"2\"}");
            tick("the quiz panel", () -> player.findViewById(R.id.quizLayout).getVisibility() == View.VISIBLE);
            assertEquals("1+1?", ((TextView) player.findViewById(R.id.quizContentTextView)).getText().toString());
            // Tapping the second choice submits one answer for the viewer.
            player.findViewById(R.id.answerTwoLayout).performClick();
            tick("the answer", () -> state.submitAnswers.size() == 1);
            Map<String, Object> answer = state.submitAnswers.get(0);
            // Expected: user "4", answer 2, correct, reward 10, broadcast b-2-0001, pic "4".
            assertEquals("4 2 true 10 b-2-0001 4", answer.get("userId") + " " + answer.get("answer") + " " + answer.get("correct")
                    + " " + answer.get("reward") + " " + answer.get("broadcastUuid") + " " + answer.get("pic"));
            // Later answers of the broadcast from other devices: gamer right twice, viscoop once with more hearts.
            for (String[] other : new String[][]{{"3", "5"}, {"3", "5"}, {"1", "20"}}) {
                SubmitAnswer later = new SubmitAnswer();
                later.setQuizCode("q-1");
                later.setUserId(other[0]);
                later.setMongoUserId(state.users.get(other[0]).authId);
                later.setCorrect(true);
                later.setReward(Integer.parseInt(other[1]));
                later.setBroadcastUuid("b-2-0001");
                assertEquals(201, ApiUtils.getViscoopNewApi().createSubmitAnswer(later).execute().code());
            }

            // The winner list travels as a JSON string inside the message, hence the escaped
            // quotes.
            sunny.send("message", "{\"type\":\"quizResult\",\"reward\":10,\"room\":\"2\","
                    + "\"userInfoList\":\"[{\\\"userId\\\":\\\"4\\\",\\\"nick_name\\\":\\\"viewer\\\"}]\"}");
            tick("the winners", () -> player.findViewById(R.id.congratulationLayout).getVisibility() == View.VISIBLE);
            assertTrue(((TextView) player.findViewById(R.id.congMiddleTextView)).getText().toString().contains("viewer"));
            player.findViewById(R.id.quizMakeUpTextView).performClick();
            tick("the ranking", () -> player.findViewById(R.id.quizSettlementLayout).getVisibility() == View.VISIBLE);
            RecyclerView ranking = player.findViewById(R.id.settlementRecyclerView);
            row(ranking, "viewer");
            // gamer has two right answers and ranks first; user "1" and viewer have one each, and
            // 20 hearts beat 10.
            String[] best = {"gamer", "viscoop", "viewer"}; // most right answers, then most hearts
            for (int i = 0; i < best.length; i++) {
                String rank = text(holderAt(ranking, i).itemView);
                // Each ranking row starts with its one-based place followed by 위 and contains the
                // expected nick.
                assertTrue(rank, rank.startsWith((i + 1) + "위") && rank.contains(best[i]));
            }
        }
    }

    @Test
    public void blockedDeviceAndJailedAccountCloseThePlayer() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            State state = d.backend.state();
            // The device id is set and listed as blocked before the player opens, so the check
            // runs against it.
            Settings.Secure.putString(d.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
            state.blockedDevices.add("device-7");
            SocialPlayerActivity player = openLive(d, "viewer");
            AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(blocked).getMessage().toString().endsWith("사유 : 이 기기는 운영 정책 위반으로 이용이 제한되었습니다."));
            // The blocked-device dialog cannot be cancelled; its positive button finishes the
            // player.
            assertTrue(!shadowOf(blocked).isCancelable());
            blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(player.isFinishing());

            state.blockedDevices.clear();
            // With the device unblocked, user "4" goes into the jail list, and the player is
            // opened without waiting for the chat.
            state.jail.add("4");
            SocialPlayerActivity jailed = openFromLiveTab(d);
            tick("the jail dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != blocked);
            AlertDialog jail = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(player.getString(R.string.some_string_86), shadowOf(jail).getMessage().toString());
            jail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(jailed.isFinishing());
            // The jailed player shows no chat rows.
            assertEquals("", rows(jailed));
        }
    }

    @Test
    public void backClosesPanelsFirstThenReturnsTheMiniPlayerExtras() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SocialPlayerActivity player = openLive(d, "viewer");
            tick("the LIVE badge", () -> player.findViewById(R.id.liveLayout).getVisibility() == View.VISIBLE);
            // Back first closes the gift panel, then the other-channels list, and only the third
            // press finishes the player.
            player.findViewById(R.id.giftStartButton).performClick();
            player.onBackPressed();
            assertEquals(View.GONE, player.findViewById(R.id.giftLayout).getVisibility());
            swipeLeft(player.findViewById(R.id.topLayout));
            player.onBackPressed();
            assertEquals(View.GONE, player.findViewById(R.id.liveListLayout).getVisibility());
            assertTrue(!player.isFinishing());
            player.onBackPressed();
            assertTrue(player.isFinishing());
            // The result gives the caller a low-quality stream URL along with the source class,
            // nick, channel id and title.
            assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
            Intent result = shadowOf(player).getResultIntent();
            assertEquals("https://play1.liveapp.example:25671/live/play/2/low SocialPlayerActivity sunny 2 오늘의 수다",
                    result.getStringExtra("videoAddress") + " " + result.getStringExtra("fromClass") + " "
                            + result.getStringExtra("nickname") + " " + result.getStringExtra("channelId") + " " + result.getStringExtra("title"));
        }
    }

    @Test
    public void pushOpensThePlayerOnItsChannel() throws Exception {
        // The content handler factory can be set only once per JVM; a second call throws an Error,
        // caught below.
        try {
            // Android's URLConnection.getContent() gives the body's stream; the JVM's would decode images.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
        try (AppDriver d = AppDriver.start()) {
            d.signIn("viewer");
            d.launchUntil(MainActivity.class);
            // Two pushes in turn: channel "2" of sunny and channel "3" of gamer, each sent as a
            // GCM receive broadcast.
            String[][] pushes = {{"2", "sunny", "social"}, {"3", "gamer", "game"}};
            for (String[] push : pushes) {
                Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(d.app.getPackageName())
                        .putExtra("type", "broadcast").putExtra("id", push[0]).putExtra("nick", push[1]).putExtra("cat", push[2])
                        .putExtra("t", push[1] + " 방송 시작").putExtra("m", "지금 보러 가기").putExtra("pic", push[0]);
                d.app.sendOrderedBroadcast(gcm, null);
                ShadowLooper.idleMainLooper();
                // The broadcast starts the notification service; it is run here through
                // Robolectric, which then posts the notification.
                Intent service = shadowOf(d.app).getNextStartedService();
                Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().startCommand(0, 1);
                NotificationManager notifications = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
                tick("the notification", () -> shadowOf(notifications).getAllNotifications().size() > 0);
                // Sending the notification's content intent opens the player; cancelling every
                // notification afterwards makes get(0) the new one on the next pass.
                shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
                notifications.cancelAll();
                SocialPlayerActivity player = d.openNext(SocialPlayerActivity.class);
                // The opened player must join the pushed channel's chat and show that channel's
                // nick in its header.
                tick("the pushed channel", () -> rows(player).contains("viewer님이 입장하셨습니다.")
                        && ((TextView) player.findViewById(R.id.nickTextView)).getText().toString().equals(push[1]));
            }
        }
    }
}
