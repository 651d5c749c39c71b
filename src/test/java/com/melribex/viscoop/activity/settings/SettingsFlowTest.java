/*
 * Drives the settings screens end to end under Robolectric. Each test starts an AppDriver against
 * the backend replacement, signs in, and reaches a screen the way a user would. The private
 * helpers build that path: profileTab signs in and opens the profile tab, openSettings goes on
 * through the "more" grid to SettingActivity, and openAccount opens the account screen from the
 * profile header. Tests then click rows and buttons and check three things: the next started
 * intent, the values in the "viscoop" shared preferences, and the records in the backend state.
 * Clicks that reach the server are followed by waitUntil or waitToast polls, so assertions do not
 * run ahead of the reply.
 */
package com.melribex.viscoop.activity.settings;

import static com.melribex.viscoop.AppDriver.fragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.seeMore.SeeMoreMainActivity;
import com.melribex.viscoop.activity.settings.hubSettings.YoutubeRegWebViewActivity;
import com.melribex.viscoop.activity.settings.hubSettings.YoutubeSettingActivity;
import com.melribex.viscoop.activity.settings.hubSettings.YoutubeSettingWebViewActivity;
import com.melribex.viscoop.fragment.profile.ProfileMainFragment;
import com.melribex.viscoop.fragment.settings.manager.MyManagerFragment;
import com.melribex.viscoop.fragment.settings.manager.MyManagingFragment;
import com.melribex.viscoop.gcm.GCMNotificationIntentService;
import com.melribex.viscoop.gcm.GcmActivity;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The settings jobs, each from the app's start against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    /** Signed in as the user, from the launcher: profile tab, its "more" row, the grid's "setting" item. */
    private static SettingActivity openSettings(AppDriver d, String nick) throws Exception {
        // Row 4 of the profile tab's list is the "more" entry, and row 4 of the grid that follows
        // is "setting"; row() scrolls each into view so its item view exists before the click.
        View profile = profileTab(d, nick);
        row(profile.findViewById(R.id.recyclerView), 4).performClick();   // "more"
        // Under Robolectric a click only records the started intent; openNext is what brings the
        // next screen up so its own rows can be used.
        SeeMoreMainActivity more = d.openNext(SeeMoreMainActivity.class);
        row(rows(more), 4).performClick();    // "setting"
        return d.openNext(SettingActivity.class);
    }

    /** Signed in as the user, from the launcher to the main screen's profile tab (its view). */
    private static View profileTab(AppDriver d, String nick) throws Exception {
        // Signing in first lets the launch reach MainActivity; GcmActivityTest shows that without
        // it the splash hands over to SignInActivity.
        d.signIn(nick);
        MainActivity main = d.launchUntil(MainActivity.class);
        main.findViewById(R.id.profileTab).performClick();
        // The fragment's root view is returned, so callers look up the header and the list inside
        // the profile tab rather than the whole activity.
        return fragment(main, ProfileMainFragment.class).getView();
    }

    /** The account settings from the profile tab's header, as the user. */
    private static AccountSettingActivity openAccount(AppDriver d, String nick) throws Exception {
        View header = profileTab(d, nick).findViewById(R.id.leftLayout);
        // The click waits until the header is enabled, which the test treats as the point where
        // the header can open the account screen.
        AppDriver.waitUntil("the profile header", header::isEnabled);
        header.performClick();
        Intent intent = d.nextStarted();
        // Opened from the profile header, the intent must carry fromSetting as false; the default
        // of true makes a missing extra fail as well.
        assertFalse(intent.getBooleanExtra("fromSetting", true));
        // The activity is opened with the exact intent the click produced, so it sees the same
        // extras.
        AccountSettingActivity account = AppDriver.open(AccountSettingActivity.class, intent);
        // The nickname is filled in after the screen opens, so the helper returns only once it
        // shows the user's nick.
        AppDriver.waitUntil("the account", () -> ((TextView) account.findViewById(R.id.nicknameTextView)).getText().toString().equals(nick));
        return account;
    }

    private static void waitToast(String text) throws Exception {
        // Polls until the latest toast has exactly this text, then clears the toast record so a
        // later wait for the same text cannot match this old toast.
        AppDriver.waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The row at the position, scrolled into view as a user would. */
    private static View row(RecyclerView list, int position) throws Exception {
        return AppDriver.holderAt(list, position).itemView;
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * All settings state the tests read lives in the app's private "viscoop" preferences file.
     */
    private static SharedPreferences prefs(AppDriver d) {
        return d.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndDataModeIsStored() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SettingActivity settings = openSettings(d, "sunny");
            // Index i is the settings row position; the null at 1 skips the data-mode row, which
            // opens a bottom sheet in place instead of starting a screen and is checked after the
            // loop.
            Class<?>[] targets = {AccountSettingActivity.class, null, PushSettingActivity.class,
                    HubSettingActivity.class, ManagerSettingActivity.class, ProgramInformationActivity.class};
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] == null) continue;
                row(rows(settings), i).performClick();
                // Every non-null row must have started an intent, and the started component's
                // class name must be the expected screen.
                Intent next = d.nextStarted();
                assertEquals(targets[i].getName(), next.getComponent().getClassName());
                // Only the account row, position 0, must carry fromSetting as true, the opposite
                // of what openAccount expects when the same screen is opened from the profile
                // header.
                if (i == 0) assertTrue(next.getBooleanExtra("fromSetting", false));
            }

            View dataRow = row(rows(settings), 1);
            TextView label = dataRow.findViewById(R.id.dataTextView);
            // On a fresh start the data row shows the warn1 string.
            assertEquals(settings.getString(R.string.app_config_shared_preferences_warn1), label.getText().toString());
            dataRow.performClick();
            // The row click shows a BottomSheetDialog; its third button stores "dataNO" under
            // dataMode, and the label switches to the warn3 string at once.
            BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.thirdButton).performClick();
            assertEquals("dataNO", prefs(d).getString("dataMode", null));
            assertEquals(settings.getString(R.string.app_config_shared_preferences_warn3), label.getText().toString());
            // A rebind of the row keeps the choice.
            rows(settings).getAdapter().notifyItemChanged(1);
            // runFor lets the posted rebind run before the row is looked up again, so the check
            // sees the freshly bound view.
            AppDriver.runFor(100);
            assertEquals(settings.getString(R.string.app_config_shared_preferences_warn3),
                    ((TextView) row(rows(settings), 1).findViewById(R.id.dataTextView)).getText().toString());
        }
    }

    /** A push as the push service delivers it: the receiver, then the service it starts. */
    private static int notificationsAfterPush(AppDriver d, String type, String senderId) throws Exception {
        // The push is the RECEIVE broadcast scoped to the app by package and category, with sender
        // id 99 and the title, message and room fields the tested types use.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(d.app.getPackageName())
                .addCategory(d.app.getPackageName())
                .putExtra("type", type).putExtra("id", senderId).putExtra("nick", "gamer").putExtra("pic", "3")
                .putExtra("t", "title").putExtra("m", "message").putExtra("msg", "hello").putExtra("uuid", "room-1");
        d.app.sendBroadcast(push);
        AppDriver.runFor(100);
        // The broadcast must have started GCMNotificationIntentService, which the helper then runs
        // itself.
        Intent service = shadowOf(d.app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is taken before the service runs, so the result is how many notifications this
        // one push added: 0 while its toggle is off, 1 once it is on.
        int before = shadowOf(nm).size();
        // startCommand hands the intent to the built service, and runFor then gives it time to
        // post before the count is read again.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().startCommand(0, 1);
        AppDriver.runFor(1500);
        return shadowOf(nm).size() - before;
    }

    @Test
    public void pushTogglesAreStoredAndTheirPushesStop() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SettingActivity settings = openSettings(d, "sunny");
            row(rows(settings), 2).performClick();
            PushSettingActivity push = d.openNext(PushSettingActivity.class);
            // Row i of the push list owns keys[i]. Each box starts checked, and one click must
            // store false at once, since the read right after uses a default of true that only a
            // stored false can beat.
            String[] keys = {"msgPush", "followPush", "followStreamPush", "followReservationPush", "recommendPush"};
            for (int i = 0; i < keys.length; i++) {
                CompoundButton box = row(rows(push), i).findViewById(R.id.checkBox);
                assertTrue(box.isChecked());
                box.performClick();
                assertFalse(keys[i], prefs(d).getBoolean(keys[i], true));
            }
            // A rebind of a row keeps the user's choice.
            rows(push).getAdapter().notifyItemChanged(1);
            AppDriver.runFor(100);
            assertFalse(prefs(d).getBoolean("followPush", true));
            // Both the stored value and the rebound box are checked, so a rebind that reset the
            // box to checked would fail here.
            assertFalse(((CompoundButton) row(rows(push), 1).findViewById(R.id.checkBox)).isChecked());

            // With followPush and msgPush both off, a follow push and a private message from user
            // 99 post nothing; after the follow box is ticked again the next follow push posts
            // exactly one.
            assertEquals(0, notificationsAfterPush(d, "follow", "99"));
            assertEquals(0, notificationsAfterPush(d, "private", "99"));
            ((CompoundButton) row(rows(push), 1).findViewById(R.id.checkBox)).performClick();
            assertEquals(1, notificationsAfterPush(d, "follow", "99"));
        }
    }

    @Test
    public void programInformationRowsOpenTheirPages() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SettingActivity settings = openSettings(d, "sunny");
            // Row 5 of the settings list opens ProgramInformationActivity.
            row(rows(settings), 5).performClick();
            ProgramInformationActivity info = d.openNext(ProgramInformationActivity.class);
            row(rows(info), 3).performClick();   // the spacer
            AppDriver.runFor(100);
            // Position 3 is a spacer, so its click must start nothing; getNextStartedActivity
            // returns null when no activity was started.
            assertNull(shadowOf(d.app).getNextStartedActivity());
            // Each of the other six rows opens WebViewInSettingActivity, whose title must copy the
            // row's name and whose web view must have loaded the intent's url extra.
            for (int i : new int[]{0, 1, 2, 4, 5, 6}) {
                row(rows(info), i).performClick();
                WebViewInSettingActivity page = d.openNext(WebViewInSettingActivity.class);
                String url = page.getIntent().getStringExtra("url");
                String title = ((TextView) row(rows(info), i).findViewById(R.id.nameTextView)).getText().toString();
                assertEquals(title, ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
                assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
                if (url.startsWith("http")) {
                    try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                        assertEquals(200, r.code());
                        assertTrue(url, r.body().string().contains("<title>" + title + "</title>"));
                    }
                } else {
                    try (InputStream in = d.app.getAssets().open(url.substring("file:///android_asset/".length()))) {
                        assertTrue(in.read() >= 0);
                    }
                }
            }
        }
    }

    /** The link page as the web view meets it: the replacement links and sends it home, where it closes. */
    private static void linkThrough(AppDriver d, YoutubeRegWebViewActivity reg, String url) throws Exception {
        WebView web = reg.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Redirects are not followed, so the test sees the 302 itself; the cookie interceptor
        // sends the stored session as the app's own requests do.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false)
                .addInterceptor(new AddCookiesInterceptor(d.app)).build();
        try (Response r = browser.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(302, r.code());
            // The Location target is handed to the web view client as if the page had started
            // loading it, and that is where the screen must finish and show its toast.
            shadowOf(web).getWebViewClient().onPageStarted(web, r.header("Location"), null);
        }
        assertTrue(reg.isFinishing());
        assertEquals("연동이 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hubLinksAccountsOpensYoutubeSettingsAndKeepsTheFacebookKey() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // Channel 2 is sunny's channel; it gets a YouTube channel id before the app reads it.
            d.backend.state().channels.get("2").youtube = "UC-sunny";
            SettingActivity settings = openSettings(d, "sunny");
            row(rows(settings), 3).performClick();
            // The hub is built through an ActivityController instead of openNext, so the test can
            // pause and resume it later to make it reload its link state.
            ActivityController<HubSettingActivity> hubRun = Robolectric.buildActivity(HubSettingActivity.class, d.nextStarted()).setup();
            HubSettingActivity hub = hubRun.get();
            TextView youtubeMail = hub.findViewById(R.id.youtubeMailText);
            TextView twitchMail = hub.findViewById(R.id.twitchMailText);
            // Before linking, the YouTube label shows hub_text2 and the Twitch label hub_text3.
            AppDriver.waitUntil("the link state", () -> youtubeMail.getText().toString().equals(hub.getString(R.string.hub_text2)));
            assertEquals(hub.getString(R.string.hub_text3), twitchMail.getText().toString());

            hub.findViewById(R.id.youtubeLayout).performClick();
            // Both layouts open the same YoutubeRegWebViewActivity, told apart only by the auth
            // url it loads.
            linkThrough(d, d.openNext(YoutubeRegWebViewActivity.class), "https://service.example/auth/google");
            hub.findViewById(R.id.twitchLayout).performClick();
            linkThrough(d, d.openNext(YoutubeRegWebViewActivity.class), "https://service.example/auth/twitch");
            // Pausing and resuming the hub makes it fetch the link state again; only then does it
            // show the linked email and the Twitch name and store isYoutube and isTwitch.
            hubRun.pause().resume();
            AppDriver.waitUntil("both linked", () -> prefs(d).getBoolean("isYoutube", false)
                    && youtubeMail.getText().toString().equals("sunny@viscoop.example"));
            assertEquals("sunny", twitchMail.getText().toString());
            assertTrue(prefs(d).getBoolean("isTwitch", false));

            hub.findViewById(R.id.youtubeDetailText).performClick();
            // The YouTube settings screen is also kept as a controller, so it can be resumed after
            // the backend stops.
            ActivityController<YoutubeSettingActivity> ytRun = Robolectric.buildActivity(YoutubeSettingActivity.class, d.nextStarted()).setup();
            YoutubeSettingActivity yt = ytRun.get();
            Switch channel = yt.findViewById(R.id.makeChannelSwitch);
            Switch streaming = yt.findViewById(R.id.streamingSwitch);
            // The wait ends once the screen has loaded both switches as on.
            AppDriver.waitUntil("the YouTube state", () -> channel.isChecked() && streaming.isChecked());
            // The three arrays run in parallel: the row at index i must send settingNames[i] as
            // whichSetting and load pages[i], e.g. the streaming row sends "streamingService" and
            // loads the live dashboard page.
            int[] rowIds = {R.id.makeChannelLayout, R.id.streamingLayout, R.id.openLayout};
            String[] settingNames = {"makeChannel", "streamingService", "channelOpened"};
            String[] pages = {"https://www.youtube.com/create_channel", "https://www.youtube.com/live_dashboard_splash",
                    "https://www.youtube.com/features"};
            for (int i = 0; i < rowIds.length; i++) {
                yt.findViewById(rowIds[i]).performClick();
                YoutubeSettingWebViewActivity page = d.openNext(YoutubeSettingWebViewActivity.class);
                assertEquals(settingNames[i], page.getIntent().getStringExtra("whichSetting"));
                // The email text begins with the linked address and a space, so only that prefix
                // is checked.
                assertTrue(((TextView) page.findViewById(R.id.emailText)).getText().toString().startsWith("sunny@viscoop.example "));
                assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            }
            // The hub out of reach: the failure dialog, whose button closes the screen.
            d.backend.stop();
            // Resuming with the backend stopped makes the reload fail, which must raise the
            // dialog.
            ytRun.pause().resume();
            AppDriver.waitUntil("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.waitUntil("the YouTube settings to close", yt::isFinishing);

            Switch facebook = hub.findViewById(R.id.facebookSwitch);
            // Before any stream key is typed, turning the Facebook switch on is refused: toast1 is
            // shown, the switch stays off and isFacebook stays unset.
            facebook.performClick();
            assertTrue(ShadowToast.showedToast(hub.getString(R.string.hub_setting_activity_toast1)));
            assertFalse(facebook.isChecked());
            assertFalse(prefs(d).getBoolean("isFacebook", false));
            ((EditText) hub.findViewById(R.id.facebookStreamKey)).setText("fb-key-1");
            // Typing the key stores it at once, with no save button, so the second click of the
            // switch is accepted, stores isFacebook and shows toast6.
            assertEquals("fb-key-1", prefs(d).getString("facebookStreamKey", null));
            facebook.performClick();
            assertTrue(prefs(d).getBoolean("isFacebook", false));
            assertEquals(hub.getString(R.string.hub_setting_activity_toast6), ShadowToast.getTextOfLatestToast());
            hub.findViewById(R.id.facebookGetStreamKey).performClick();
            // The get-key link leaves the app through an ACTION_VIEW intent, and the help button
            // must show an alert dialog.
            assertEquals(Intent.ACTION_VIEW, d.nextStarted().getAction());
            hub.findViewById(R.id.whatHubButton).performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }

    @Test
    public void accountChangesReachTheServerAndLogoutRestartsAtTheSplash() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // The test reads the same State objects the server changes, so each save is checked on
            // the server side as well as by its toast.
            AccountSettingActivity account = openAccount(d, "sunny");
            // User 2 is sunny, and channel 2 is sunny's channel.
            State.User sunny = d.backend.state().users.get("2");
            State.Channel channel = d.backend.state().channels.get("2");
            String saved = account.getString(R.string.account_saved);
            EditText bio = account.findViewById(R.id.bioEditText);
            // The bio field opens holding the server's current bio.
            assertEquals(sunny.bio, bio.getText().toString());
            bio.setText("새 소개");
            account.findViewById(R.id.bioSaveButton).performClick();
            // Each save is confirmed by the account_saved toast before the server state is read,
            // since the write lands only after the reply.
            waitToast(saved);
            assertEquals("새 소개", sunny.bio);

            // Choosing the game radio saves at once, without a button, and must set the channel
            // category to "game".
            account.findViewById(R.id.gameRadio).performClick();
            waitToast(saved);
            assertEquals("game", channel.category);
            ((EditText) account.findViewById(R.id.titleEditText)).setText("새 제목");
            account.findViewById(R.id.titleSaveButton).performClick();
            waitToast(saved);
            assertEquals("새 제목", channel.title);

            account.findViewById(R.id.pictureButton).performClick();
            // The picture button starts an ACTION_PICK; the test answers it itself with a result
            // pointing at a temp file.
            Intent pick = d.nextStarted();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            File file = File.createTempFile("picked", ".png");
            byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
            // The file's bytes must reach the server unchanged.
            Files.write(file.toPath(), picture);
            long before = sunny.pic;
            // receiveResult delivers the pick result to the activity as if the picker had returned
            // the file's uri.
            shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            waitToast(saved);
            // Each upload raises the user's pic counter by one, and the bytes are stored under
            // propic/2/ followed by the new counter; a counter of 0 before the upload gives
            // propic/2/1.
            assertEquals(before + 1, sunny.pic);
            assertArrayEquals(picture, d.backend.state().media.get("propic/2/" + sunny.pic));

            // Logout must restart at GcmActivity with FLAG_ACTIVITY_CLEAR_TASK, blank myId, empty
            // the stored cookie set and leave no session on the server.
            account.findViewById(R.id.logoutButton).performClick();
            Intent next = d.nextStarted();
            assertEquals(GcmActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertEquals("", prefs(d).getString("myId", null));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(d.app).getStringSet("PREF_COOKIES", null).isEmpty());
            assertTrue(d.backend.state().sessions.isEmpty());
        }
    }

    @Test
    public void withdrawAsksFirstThenEndsTheAccount() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            AccountSettingActivity account = openAccount(d, "gamer");
            // User 3 is gamer.
            State.User gamer = d.backend.state().users.get("3");
            account.findViewById(R.id.withdrawButton).performClick();
            // The negative button must cancel: after 300 ms the user is still not withdrawn and no
            // screen was started.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            AppDriver.runFor(300);
            assertFalse(gamer.withdrawn);
            assertNull(shadowOf(d.app).getNextStartedActivity());

            account.findViewById(R.id.withdrawButton).performClick();
            // The positive button withdraws the account, returns to GcmActivity with the
            // account_withdrawn toast, and blanks the stored token.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent next = d.nextStarted();
            assertEquals(GcmActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(account.getString(R.string.account_withdrawn), ShadowToast.getTextOfLatestToast());
            assertTrue(gamer.withdrawn);
            assertEquals("", prefs(d).getString("token", null));
        }
    }

    @Test
    public void managersAreListedAndReleased() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            State state = d.backend.state();
            state.room("2").managers.add("4");   // viewer manages sunny's room
            state.room("3").managers.add("2");   // sunny manages gamer's room
            SettingActivity settings = openSettings(d, "sunny");
            row(rows(settings), 4).performClick();
            ManagerSettingActivity managers = d.openNext(ManagerSettingActivity.class);

            // MyManagerFragment lists the managers of sunny's own room, where viewer is the one
            // manager, at row 0.
            RecyclerView mine = fragment(managers, MyManagerFragment.class).getView().findViewById(R.id.recyclerView);
            View viewer = row(mine, 0);
            assertEquals("viewer", ((TextView) viewer.findViewById(R.id.nickTextInManager)).getText().toString());
            // Releasing goes through the server; the list is checked only after the toast and the
            // reload, which must leave it empty and room 2 with no managers.
            viewer.findViewById(R.id.toggleButton).performClick();
            waitToast(managers.getString(R.string.manager_released));
            AppDriver.waitUntil("the reloaded list", () -> mine.getAdapter().getItemCount() == 0);
            assertTrue(state.room("2").managers.isEmpty());

            ((TabLayout) managers.findViewById(R.id.tabLayout)).getTabAt(1).select();
            // The second tab lists the rooms sunny manages; gamer's row there has its toggle
            // button gone.
            RecyclerView managing = fragment(managers, MyManagingFragment.class).getView().findViewById(R.id.recyclerView);
            View gamer = row(managing, 0);
            assertEquals("gamer", ((TextView) gamer.findViewById(R.id.nickTextInManager)).getText().toString());
            assertEquals(View.GONE, gamer.findViewById(R.id.toggleButton).getVisibility());
        }
    }
}
