/*
 * Robolectric tests for broadcasting, each with its own AppDriver that is created before the test
 * and closed after it, and with sunny's channel "2" offline. openBroadcast signs sunny in and
 * opens BroadcastActivity from the profile menu. startCasting fills in the settings, picks a fake
 * installed game and answers the overlay-permission and screen-capture consent steps by hand. It
 * then runs CastingService through a ServiceController and taps the overlay button until the
 * channel is live. Viewer logs another user in over HTTP and joins sunny's chat room over a
 * WebSocket, keeping every frame so tests can search them.
 */
package com.melribex.viscoop.activity.broadcast;

import static com.melribex.viscoop.AppDriver.fragment;
import static com.melribex.viscoop.AppDriver.holderAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.BroadcastActivity;
import com.melribex.viscoop.activity.DashboardActivity;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.ScreenCaptureActivity;
import com.melribex.viscoop.fragment.broadcast.ChattingFragment;
import com.melribex.viscoop.fragment.profile.ProfileMainFragment;
import com.melribex.viscoop.model.Member;
import com.melribex.viscoop.model.quiz.SubmitAnswer;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.service.CastingService;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.State;

/** Broadcasting: setting up and casting, the broadcaster's chat, quizzes, the report; each from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * The package of the fake game that startCasting installs, picks in the chooser and expects to
     * be started.
     */
    private static final String GAME = "com.example.rhythmgame";

    /**
     * One driver per test: created in start and closed in stop.
     */
    private AppDriver d;

    /** Android installs the manifest's providers at the app's start; Robolectric leaves that to the test. */
    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melribex.viscoop.com.squareup.picasso");
        // Started after the provider is registered, so screens opened by the driver can load
        // images.
        d = AppDriver.start();
        d.backend.state().channels.get("2").live = false; // sunny is about to broadcast
    }

    @After
    public void stop() {
        // Runs even when a test fails, so each test's driver is always closed.
        d.close();
    }

    /**
     * With the hub switched on, the casting service gets the stream and hub addresses, and the
     * stub records the hub and channel settings. While the service runs, the app's start opens the
     * dashboard; its stop button returns the overlay to its start label, and its end button stops
     * the service and leads to the report screens.
     */
    @Test
    public void settingUpCastsTheScreenAndTheEndStopsTheService() throws Exception {
        // HubSettingActivity stores the link state of the platforms.
        d.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).edit().putBoolean("isYoutube", true).commit();
        // true switches the hub on, so the hub's key and address reach the service's start intent.
        Cast cast = startCasting(openBroadcast(), true);

        Intent started = cast.started;
        // The stream address ends with the channel's broadcastUuid, which the stub assigns when
        // casting starts.
        assertEquals("rtmp://play1.stream-host.example/live/" + channel().broadcastUuid, started.getStringExtra("rtmpAddress"));
        assertTrue(started.getBooleanExtra("isHorizontal", false));
        assertTrue(started.getBooleanExtra("hubOn", false));
        State.Hub hub = d.backend.state().hubs.get("2");
        assertEquals(hub.streamKey, started.getStringExtra("hubStreamKey"));
        assertEquals("rtmp://hubapi.castapp.example/live", started.getStringExtra("hubFirstRTMPAddress"));
        // The stored link state reaches the hub: platform entry 1 is on and entry 2 is off.
        assertEquals(Boolean.TRUE, hub.platforms.get(1));
        assertEquals(Boolean.FALSE, hub.platforms.get(2));
        // The title typed in startCasting and the game radio reach both the hub and the channel.
        assertEquals("리듬 게임 방송", hub.title);
        assertEquals("리듬 게임 방송", channel().title);
        assertEquals("game", channel().category);
        assertTrue(channel().live);

        // While the cast runs, the app's start opens the dashboard; its end stops the service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(d.app, CastingService.class);
        shadowOf((ActivityManager) d.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        DashboardActivity dashboard = d.launchUntil(DashboardActivity.class);
        dashboard.findViewById(R.id.stopStreamButton).performClick();
        // Stopping the stream puts the overlay button back to its start label while the service
        // keeps running.
        assertEquals(d.app.getString(R.string.casting_start), overlayButton(cast).getText().toString());
        dashboard.findViewById(R.id.endButton).performClick();
        // The shadow only records the stopService call; the stopped service's intent is checked by
        // class name.
        assertEquals(CastingService.class.getName(), shadowOf(d.app).getNextStoppedService().getComponent().getClassName());
        // Runs the service's onDestroy by hand; the report screens are checked only after it.
        cast.service.destroy();
        // The report opens over the blurred picture (the last started comes first).
        assertEquals(ReportActivity.class.getName(), d.nextStarted().getComponent().getClassName());
        assertEquals(NewReportActivity.class.getName(), d.nextStarted().getComponent().getClassName());
    }

    /**
     * The broadcaster's chat shows the room's viewer count and lines: one line at first, one more
     * when a viewer enters, one per message, and one when the viewer is kicked. Tapping a member
     * opens a profile dialog whose kick button closes that viewer's socket.
     */
    @Test
    public void theChatShowsTheRoomAndAViewerTapOpensTheOwnersActions() throws Exception {
        BroadcastActivity b = openBroadcast();
        ChattingFragment chatting = fragment(b, ChattingFragment.class);
        View chat = chatting.getView();
        TextView count = chat.findViewById(R.id.viewerCountTextView);
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        RecyclerView members = chat.findViewById(R.id.memberRecyclerView);
        // An empty room: no viewers and a single line already in the chat.
        AppDriver.waitUntil("my room", () -> count.getText().toString().equals("시청자 0명") && rows.getAdapter().getItemCount() == 1);

        Viewer viewer = new Viewer("viewer");
        // The viewer's entry raises the count to 1 and adds a second line.
        AppDriver.waitUntil("the viewer", () -> count.getText().toString().equals("시청자 1명") && rows.getAdapter().getItemCount() == 2);
        viewer.socket.send("{\"action\":\"message\",\"data\":{\"type\":\"message\",\"msg\":\"안녕하세요\",\"color\":\"ff0000\"}}");
        AppDriver.waitUntil("the viewer's line", () -> rows.getAdapter().getItemCount() == 3);
        assertEquals("안녕하세요", ((TextView) holderAt(rows, 2).itemView.findViewById(R.id.msgTextView)).getText().toString());

        // The room's member list comes in again just before a tap lands: the tap finds no row and is lost.
        View first = holderAt(members, 0).itemView;
        Member m = new Member();
        m.setId("4");
        m.setNick("viewer");
        // A one-member list (user 4, viewer) replaces the member list; the other two arguments are
        // passed as null.
        chatting.getMemberList(Collections.singletonList(m), null, null);
        first.performClick();
        // The row as bound after the reload takes the tap.
        holderAt(members, 0).itemView.performClick();
        AppDriver.waitUntil("the profile", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("viewer", ((TextView) profile.findViewById(R.id.nicknameInFloating)).getText().toString());
        profile.findViewById(R.id.pushOut).performClick();
        // The kick closes the viewer's socket with code 4001, and a fourth chat line appears.
        AppDriver.waitUntil("the kick", () -> viewer.closeCode == 4001 && rows.getAdapter().getItemCount() == 4);
    }

    /**
     * Without casting, channel 2 stays offline, so submitting a short-answer quiz only shows the
     * not-live toast. The dialog stays open and the stub stores no quiz.
     */
    @Test
    public void aQuizNeedsALiveBroadcast() throws Exception {
        BroadcastActivity b = openBroadcast();
        b.findViewById(R.id.quizButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager forms = dialog.findViewById(R.id.quizViewPager);
        // Both quiz forms, multiple choice at page 0 and short answer at page 1, must exist before
        // typing.
        AppDriver.waitUntil("the quiz forms", () -> forms.getChildCount() == 2);
        forms.setCurrentItem(1);
        type(forms.getChildAt(1), R.id.quizContentEditText, "한국의 수도는?");
        type(forms.getChildAt(1), R.id.heartRewardEditText, "3");
        type(forms.getChildAt(1), R.id.answerEditText, "서울");
        dialog.findViewById(R.id.submitButton).performClick();
        AppDriver.waitUntil("the refusal", () -> b.getString(R.string.broadcast_quiz_not_live).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertTrue(d.backend.state().quizzes.isEmpty());
    }

    /**
     * After a turn that recreates the screen, a multiple-choice quiz is refused until its text,
     * reward, four options and one checked answer are all filled in, and then it reaches the
     * viewer. A correct answer sent before the countdown ends gives the viewer the reward, paid
     * from sunny's hearts. A second, short-answer quiz then goes out numbered 2.
     */
    @Test
    public void aQuizReachesTheRoomAndItsWinnersAreRewarded() throws Exception {
        startCasting(openBroadcast(), false).broadcast.recreate(); // the phone turns: Android makes the screen again
        ShadowLooper.idleMainLooper();
        // recreate builds a new activity, so the test takes it from the static instance rather
        // than the old reference.
        BroadcastActivity b = BroadcastActivity.instance;
        Viewer viewer = new Viewer("viewer");
        // The new ChattingFragment's view may still be null right after the recreate.
        AppDriver.waitUntil("my room again", () -> {
            View chat = fragment(b, ChattingFragment.class).getView();
            return chat != null && ((TextView) chat.findViewById(R.id.viewerCountTextView)).getText().toString().equals("시청자 1명");
        });
        State.User me = d.backend.state().users.get("2"), other = d.backend.state().users.get("4");
        // Hearts before the quiz, for checking the reward's transfer later.
        int myHearts = me.heart, viewerHearts = other.heart;

        b.findViewById(R.id.quizButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppDriver.waitUntil("the quiz forms", () -> dialog.findViewById(R.id.oneEditText) != null);
        View multiple = ((ViewPager) dialog.findViewById(R.id.quizViewPager)).getChildAt(0);
        assertEquals("1 번째 퀴즈 만들기", ((TextView) multiple.findViewById(R.id.quizNumberTextView)).getText().toString());
        dialog.findViewById(R.id.submitButton).performClick();
        // An empty form is refused with the incomplete toast.
        assertEquals(b.getString(R.string.broadcast_quiz_incomplete), ShadowToast.getTextOfLatestToast());

        type(multiple, R.id.quizContentEditText, "가장 큰 행성은?");
        type(multiple, R.id.heartRewardEditText, "5");
        type(dialog, R.id.oneEditText, "화성");
        type(dialog, R.id.twoEditText, "목성");
        dialog.findViewById(R.id.twoCheckBox).performClick();
        // The next refusal has the same text, so without a reset the assertion would pass on the
        // earlier toast.
        ShadowToast.reset();
        dialog.findViewById(R.id.submitButton).performClick();
        // Two of four options filled in is still incomplete.
        assertEquals(b.getString(R.string.broadcast_quiz_incomplete), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.threeEditText, "토성");
        type(dialog, R.id.fourEditText, "금성");
        dialog.findViewById(R.id.submitButton).performClick();
        AppDriver.waitUntil("the quiz in the room", () -> viewer.got("\"content\":\"가장 큰 행성은?\""));
        // A successful submit closes the dialog.
        assertFalse(dialog.isShowing());
        Map<String, Object> quiz = d.backend.state().quizzes.get(0);
        assertEquals(channel().broadcastUuid, quiz.get("broadcastUuid"));
        assertTrue(viewer.got("\"quizCode\":\"" + quiz.get("_id") + "\",\"content\":\"가장 큰 행성은?\",\"masterUserId\":\"2\""));
        // The checked second option becomes multipleCorrectAnswer 2, and the short answer is left
        // empty.
        assertTrue(viewer.got("\"multipleCorrectAnswer\":2,\"simpleCorrectAnswer\":\"\",\"answerOne\":\"화성\""));

        // The viewer answers right when its countdown ends, as the player does.
        SubmitAnswer answer = new SubmitAnswer();
        answer.setQuizCode((String) quiz.get("_id"));
        answer.setUserId("4");
        answer.setMongoUserId(other.authId);
        answer.setCorrect(true);
        answer.setReward(5);
        // 201 from the stub means the answer was stored.
        assertEquals(201, ApiUtils.getViscoopNewApi().createSubmitAnswer(answer).execute().code());
        // Advances the main looper past the quiz countdown by 3 seconds, so the result step runs.
        ShadowLooper.idleMainLooper(BroadcastActivity.QUIZ_COUNT + 3, TimeUnit.SECONDS);
        AppDriver.waitUntil("the result in the room", () -> viewer.got("\"type\":\"quizResult\""));
        assertTrue(viewer.got("\"reward\":5,\"userInfoList\":\"[{\\\"userId\\\":\\\"4\\\",\\\"nick_name\\\":\\\"viewer\\\"}]\""));
        // The viewer gains exactly the reward of 5, and one reward record is stored.
        AppDriver.waitUntil("the reward", () -> other.heart == viewerHearts + 5 && d.backend.state().quizRewards.size() == 1);
        // The reward comes out of sunny's hearts: 5 fewer.
        assertEquals(myHearts - 5, me.heart);
        assertEquals(other.authId, d.backend.state().quizRewards.get(0).get("receiveUserMongoId"));

        // A short-answer quiz, the second of the broadcast.
        b.findViewById(R.id.quizButton).performClick();
        ((ViewPager) dialog.findViewById(R.id.quizViewPager)).setCurrentItem(1);
        // Lets the pager build page 1's view after the page change.
        ShadowLooper.idleMainLooper();
        View simple = ((ViewPager) dialog.findViewById(R.id.quizViewPager)).getChildAt(1);
        type(simple, R.id.quizContentEditText, "한국의 수도는?");
        type(simple, R.id.heartRewardEditText, "3");
        type(simple, R.id.answerEditText, "서울");
        dialog.findViewById(R.id.submitButton).performClick();
        // quizType 1 is the short-answer form.
        AppDriver.waitUntil("the second quiz", () -> viewer.got("\"quizType\":1,"));
        // The second quiz of the broadcast is numbered 2 and carries the typed answer, with no
        // multiple-choice answer.
        assertTrue(viewer.got("\"quizNumber\":2,\"nick_name\":\"sunny\",\"multipleCorrectAnswer\":0,\"simpleCorrectAnswer\":\"서울\""));
    }

    /**
     * The qualifiers give a 360 × 740 dp screen, so the report's 12 rows scroll and reuse their
     * holders.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theReportListsTheViewersAndFollowsTheCheckedOnes() throws Exception {
        Cast cast = startCasting(openBroadcast(), false);
        // The password follows the nick + "1234" pattern that Viewer uses to log in.
        d.backend.state().addUser("moonfan", "moonfan@example.com", "moonfan1234");
        d.backend.state().followsOf("2").add("3"); // sunny already follows gamer
        // Three viewers enter the live room over the chat socket; one of them twice.
        for (String nick : new String[]{"viewer", "gamer", "moonfan", "viewer"}) {
            Viewer viewer = new Viewer(nick);
            AppDriver.waitUntil(nick + " in the room", () -> viewer.got("\"by\":\"" + nick + "\""));
        }
        // Nine more came in, every third one already followed: the list scrolls and reuses its rows.
        Set<String> follows = new HashSet<>(Arrays.asList("3", "4"));
        // Fans are put straight into the channel's viewer map without a socket. i = 0, 3 and 6 are
        // already followed, and every fan is in the set of expected follows.
        for (int i = 0; i < 9; i++) {
            String id = d.backend.state().addUser("fan" + i, "fan" + i + "@example.com", "fan1234").id;
            channel().broadcastViewers.put(id, System.currentTimeMillis());
            if (i % 3 == 0) d.backend.state().followsOf("2").add(id);
            follows.add(id);
        }
        // A long press on the overlay button ends the cast, and the service stops itself.
        overlayButton(cast).performLongClick();
        assertTrue(shadowOf(cast.service.get()).isStoppedBySelf());
        cast.service.destroy();

        ReportActivity report = d.openNext(ReportActivity.class);
        NewReportActivity blurred = d.openNext(NewReportActivity.class);
        AppDriver.waitUntil("my blurred picture", () -> ((ImageView) blurred.findViewById(R.id.imageView)).getDrawable() != null);
        // The page's script does not run here: the test takes its answer from the page's address with
        // the app's session and hands both lists to the bridge, as the page does.
        OkHttpClient session = new OkHttpClient.Builder().addInterceptor(new AddCookiesInterceptor(d.app)).build();
        // Fetches the report data with the app's cookies, as the page would with its session.
        JSONObject answer = new JSONObject(session.newCall(new Request.Builder().url("https://service.example/configure/report/last").build()).execute().body().string());
        // The bridge object the screen registers on its WebView under the name "stream_report".
        ReportActivity.AndroidBridge page = (ReportActivity.AndroidBridge) shadowOf((WebView) report.findViewById(R.id.webView)).getJavascriptInterface("stream_report");
        page.members(answer.getJSONArray("members").toString());
        page.loadChart(answer.getJSONArray("chart").toString());
        RecyclerView viewers = report.findViewById(R.id.recyclerView);
        AppDriver.waitUntil("the viewers", () -> viewers.getAdapter().getItemCount() == 12);
        String[] nicks = {"viewer", "gamer", "moonfan"};
        for (int i = 0; i < 3; i++) assertEquals(nicks[i], ((TextView) holderAt(viewers, i).itemView.findViewById(R.id.nick)).getText().toString());
        // gamer is already followed, so its row hides the box.
        assertEquals(View.GONE, holderAt(viewers, 1).itemView.findViewById(R.id.checkBox).getVisibility());
        assertEquals(report.getString(R.string.report_text2), ((TextView) report.findViewById(R.id.chartText)).getText().toString());
        assertEquals("12명", ((TextView) report.findViewById(R.id.chartCount)).getText().toString());

        holderAt(viewers, 2).itemView.performClick(); // unchecks moonfan
        // Scrolled down, each row shows its own user's box and choice.
        for (int i = 0; i < 12; i++) {
            CheckBox box = holderAt(viewers, i).itemView.findViewById(R.id.checkBox);
            // Followed rows are row 1 (gamer) and rows 3, 6 and 9, which are fans 0, 3 and 6. For
            // example, row 4 is fan 1: visible and checked. Row 2, moonfan, is visible and
            // unchecked.
            boolean followed = i == 1 || i >= 3 && i % 3 == 0;
            assertEquals("row " + i, followed ? View.GONE : View.VISIBLE, box.getVisibility());
            if (!followed) assertEquals("row " + i, i != 2, box.isChecked());
        }
        report.findViewById(R.id.followButton).performClick();
        AppDriver.waitUntil("the follow", () -> report.findViewById(R.id.followButton).getVisibility() == View.GONE);
        // The button follows every checked row, so the set ends up equal to the expected follows.
        assertEquals(follows, d.backend.state().followsOf("2"));
        assertEquals(report.getString(R.string.player_activity_toast1), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private State.Channel channel() {
        // Read from the stub each time, so it always reflects the channel's latest state.
        return d.backend.state().channels.get("2");
    }

    /** Signed in as sunny, from the app's start: the profile tab's menu, its last row. */
    private BroadcastActivity openBroadcast() throws Exception {
        d.signIn("sunny");
        MainActivity m = d.launchUntil(MainActivity.class);
        m.findViewById(R.id.profileTab).performClick();
        RecyclerView menu = fragment(m, ProfileMainFragment.class).getView().findViewById(R.id.recyclerView);
        // Row 5's title is checked first, so a change in the menu fails here instead of opening
        // some other screen.
        TextView row = holderAt(menu, 5).itemView.findViewById(R.id.titleTextView);
        assertEquals(m.getString(R.string.broadcast_title), row.getText().toString());
        holderAt(menu, 5).itemView.performClick();
        return d.openNext(BroadcastActivity.class);
    }

    /**
     * What startCasting leaves running: the broadcast screen, the service's start intent and the
     * service's controller.
     */
    private static final class Cast {
        BroadcastActivity broadcast;
        Intent started;
        ServiceController<CastingService> service;
    }

    /**
     * The settings tab with a game and the start; the screen capture's overlay permission and
     * consent, given as the system gives them; the overlay's start button tapped.
     */
    private Cast startCasting(BroadcastActivity b, boolean hubOn) throws Exception {
        // Two apps with launcher activities, which differ in label only; the chooser below lists
        // just the game and its "no selection" entry.
        installApp(GAME, true);
        installApp("com.example.notes", false);
        ((ViewPager) b.findViewById(R.id.viewPager)).setCurrentItem(1);
        type(b.getWindow().getDecorView(), R.id.titleEditText, "리듬 게임 방송");
        b.findViewById(R.id.gameRadio).performClick();
        ((android.widget.Switch) b.findViewById(R.id.horizontalSwitch)).setChecked(true);
        if (hubOn) {
            b.findViewById(R.id.hubSwitch).performClick();
            TextView key = b.findViewById(R.id.hubStreamKeyTextView);
            AppDriver.waitUntil("the hub's stream key", () -> key.getText().toString().contains("hub-2-"));
        }
        // The chooser is opened only after the stored game list includes GAME.
        AppDriver.waitUntil("the game list", () -> d.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE)
                .getString("allGameList", "").contains(GAME));
        b.findViewById(R.id.chooseAppButton).performClick();
        Intent choose = d.nextStarted();
        ChooseAppActivity chooser = AppDriver.open(ChooseAppActivity.class, choose);
        RecyclerView grid = chooser.findViewById(R.id.recyclerView);
        AppDriver.waitUntil("the games", () -> grid.getAdapter().getItemCount() == 2); // the game and "no selection"
        holderAt(grid, 0).itemView.performClick();
        // The chooser's result is delivered to the broadcast screen by hand, because Robolectric
        // does not return it.
        shadowOf(b).receiveResult(choose, Activity.RESULT_OK, new Intent());
        // The chooser button then shows the chosen app's label.
        assertEquals("Rhythm", ((TextView) b.findViewById(R.id.chooseAppButton)).getText().toString());

        b.findViewById(R.id.startButton).performClick();
        // Overlays are denied before the capture screen opens, so it asks for the permission
        // first.
        ShadowSettings.setCanDrawOverlays(false);
        ScreenCaptureActivity capture = d.openNext(ScreenCaptureActivity.class);
        assertEquals(GAME, capture.getIntent().getStringExtra("selectedAppPackageName"));
        Intent overlay = d.nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        Cast cast = new Cast();
        cast.broadcast = b;
        cast.service = Robolectric.buildService(CastingService.class).create();
        // Binding to CastingService hands back the binder of the service built just above.
        shadowOf(d.app).setComponentNameAndServiceForBindService(new ComponentName(d.app, CastingService.class), cast.service.get().onBind(new Intent()));
        ShadowSettings.setCanDrawOverlays(true);
        // Returning from the settings screen is reported as cancelled, as Android reports it; the
        // capture screen then checks the permission again and finds it granted.
        shadowOf(capture).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        cast.started = shadowOf(d.app).getNextStartedService();
        assertEquals(capture.getIntent().getStringExtra("rtmpAddress"), cast.started.getStringExtra("rtmpAddress"));
        // Runs onStartCommand with the captured start intent.
        cast.service.withIntent(cast.started).startCommand(0, 1);

        Intent consent = d.nextStarted();
        Bundle token = new Bundle();
        token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projectionToken());
        // The consent result carries the token under the media projection extra.
        shadowOf(capture).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(token));
        // The chosen game opens over the home screen (the last started comes first).
        assertEquals(GAME, d.nextStarted().getComponent().getPackageName());
        assertTrue(d.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(d.app.getString(R.string.casting_start), overlayButton(cast).getText().toString());
        overlayButton(cast).performClick();
        // Tapping the overlay's start button publishes the stream; the stub then marks the channel
        // live.
        AppDriver.waitUntil("the publish", () -> channel().live);
        assertEquals(d.app.getString(R.string.casting_stop), overlayButton(cast).getText().toString());
        return cast;
    }

    /** The screen capture's consent token as the system hands it over (a media projection of this app). */
    private static Binder projectionToken() {
        // The Binder answers queryLocalInterface with a dynamic IMediaProjection proxy whose
        // asBinder returns this same binder. Its boolean methods return false and its int methods
        // return 0, because a proxy returning null where a primitive is expected throws; other
        // methods return null.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                final Binder token = this;
                return (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                        (proxy, method, args) -> method.getName().equals("asBinder") ? token
                                : method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
            }
        };
    }

    private static Button overlayButton(Cast cast) {
        // The overlay is found among the views the shadow window manager holds for the service;
        // the first Button is taken.
        ShadowWindowManagerImpl windows = Shadow.extract(cast.service.get().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) if (view instanceof Button) return (Button) view;
        throw new AssertionError("no overlay button");
    }

    /**
     * Registers a package with a label, a blue icon and a ".Main" activity that answers
     * MAIN/LAUNCHER. The flag only chooses the label, "Rhythm" or "Notes".
     */
    private void installApp(String packageName, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = launcher ? "Rhythm" : "Notes";
        shadowOf(d.app.getPackageManager()).installPackage(info);
        shadowOf(d.app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static void type(Object in, int field, String text) {
        // Looks the field up in a Dialog or a View; any other argument type fails the cast.
        View view = in instanceof Dialog ? ((Dialog) in).findViewById(field) : ((View) in).findViewById(field);
        ((EditText) view).setText(text);
    }

    /** Another viewer's device: its own session and chat socket in sunny's room, keeping what the room sends. */
    private static final class Viewer extends WebSocketListener {
        /**
         * OkHttp calls onMessage on its own thread while the test thread reads in got, so the list
         * tolerates both at once.
         */
        final List<String> frames = new CopyOnWriteArrayList<>();
        final WebSocket socket;
        /**
         * volatile for the same reason: written by OkHttp's thread and polled by the test.
         */
        volatile int closeCode;

        Viewer(String nick) throws Exception {
            OkHttpClient client = new OkHttpClient();
            // Logs in with the nick and nick + "1234"; the first part of Set-Cookie becomes the
            // socket's session cookie.
            Response login = client.newCall(new Request.Builder().url("https://m.castapp.example/s/login")
                    .post(new FormBody.Builder().add("emailnick", nick).add("password", nick + "1234").build()).build()).execute();
            String cookie = login.header("Set-Cookie").split(";")[0];
            socket = client.newWebSocket(new Request.Builder().url("wss://chat.example/x/newchat/websocket/").header("Cookie", cookie).build(), this);
            // Enters sunny's room as soon as the socket is created; OkHttp queues the frame until
            // the connection opens.
            socket.send("{\"action\":\"enterRoom\",\"data\":\"sunny\"}");
        }

        /**
         * True if any frame received so far contains the text.
         */
        boolean got(String part) {
            for (String frame : frames) if (frame.contains(part)) return true;
            return false;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Keeps the code from the server's close, which the kick test checks.
            closeCode = code;
        }
    }
}
