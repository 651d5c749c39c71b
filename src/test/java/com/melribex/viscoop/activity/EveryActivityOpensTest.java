/*
 * Runs the same open-and-check test once for each row of a table of activities, each against a
 * fresh backend replacement. A row pairs an activity class with the extras built by extras(), and
 * the runner passes both to the constructor. opens() builds the activity through its whole start,
 * lets it run for about a second, checks it and tears it down before the backend stops.
 */
package com.melribex.viscoop.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melribex.viscoop.activity.broadcast.ChooseAppActivity;
import com.melribex.viscoop.activity.broadcast.NewReportActivity;
import com.melribex.viscoop.activity.broadcast.ReportActivity;
import com.melribex.viscoop.activity.follow.FollowActivity;
import com.melribex.viscoop.activity.freeHeart.FreeHeartActivity;
import com.melribex.viscoop.activity.intro.IntroActivity;
import com.melribex.viscoop.activity.intro.NewIntroduceActivity;
import com.melribex.viscoop.activity.live.SocialPlayerActivity;
import com.melribex.viscoop.activity.login.ChooseFavoriteActivity;
import com.melribex.viscoop.activity.login.EmailSignInActivity;
import com.melribex.viscoop.activity.login.FindPasswordActivity;
import com.melribex.viscoop.activity.login.LoginWebViewActivity;
import com.melribex.viscoop.activity.login.SignInActivity;
import com.melribex.viscoop.activity.newLogin.NewSignInActivity;
import com.melribex.viscoop.activity.newLogin.NewSignUpActivity;
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.activity.privateMessage.MakePrivateMessageActivity;
import com.melribex.viscoop.activity.privateMessage.PrivateMessageChatRoom;
import com.melribex.viscoop.activity.privateMessage.PrivateMessageHomeActivity;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.activity.seeMore.BanManageActivity;
import com.melribex.viscoop.activity.seeMore.MyListActivity;
import com.melribex.viscoop.activity.seeMore.NoticeDetailActivity;
import com.melribex.viscoop.activity.seeMore.NoticeListActivity;
import com.melribex.viscoop.activity.seeMore.PartnersActivity;
import com.melribex.viscoop.activity.seeMore.ScoopChangeActivity;
import com.melribex.viscoop.activity.seeMore.SeeMoreMainActivity;
import com.melribex.viscoop.activity.seeMore.myItem.MyItemActivity;
import com.melribex.viscoop.activity.settings.AccountSettingActivity;
import com.melribex.viscoop.activity.settings.HubSettingActivity;
import com.melribex.viscoop.activity.settings.ManagerSettingActivity;
import com.melribex.viscoop.activity.settings.ProgramInformationActivity;
import com.melribex.viscoop.activity.settings.PushSettingActivity;
import com.melribex.viscoop.activity.settings.SettingActivity;
import com.melribex.viscoop.activity.settings.WebViewInSettingActivity;
import com.melribex.viscoop.activity.settings.hubSettings.YoutubeRegWebViewActivity;
import com.melribex.viscoop.activity.settings.hubSettings.YoutubeSettingActivity;
import com.melribex.viscoop.activity.settings.hubSettings.YoutubeSettingWebViewActivity;
import com.melribex.viscoop.activity.shop.ShopMainActivity;
import com.melribex.viscoop.activity.webView.GameBoardActivity;
import com.melribex.viscoop.activity.webView.GoogleSignUpWebViewActivity;
import com.melribex.viscoop.gcm.GcmActivity;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

/** Every activity of the app opens with the extras its callers give, against the backend replacement. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EveryActivityOpensTest {

    /**
     * The name pattern uses the row's first element, so each run is reported under its activity
     * class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() {
        // The value types matter as much as the keys: myID is an int for PrivateMessageChatRoom
        // but a String for PrivateMessageHomeActivity. A Bundle getter asked for the wrong type
        // returns its default instead of the stored value.
        return Arrays.asList(new Object[][]{
                {GcmActivity.class, extras()},
                {SignInActivity.class, extras()},
                {EmailSignInActivity.class, extras()},
                {FindPasswordActivity.class, extras()},
                {LoginWebViewActivity.class, extras("whichLogin", 3)},
                {ChooseFavoriteActivity.class, extras()},
                {NewSignInActivity.class, extras()},
                {NewSignUpActivity.class, extras()},
                {GoogleSignUpWebViewActivity.class, extras("email", "user@example.com")},
                {IntroActivity.class, extras()},
                {NewIntroduceActivity.class, extras()},
                {MainActivity.class, extras()},
                {DashboardActivity.class, extras()},
                {BroadcastActivity.class, extras()},
                {ChooseAppActivity.class, extras()},
                {ScreenCaptureActivity.class, extras("rtmpAddress", "rtmp://example.com/live/1", "selectedAppPackageName", "com.example.game",
                        "isLocation", false, "isHorizontal", true, "hubOn", false)},
                {ReportActivity.class, extras()},
                {NewReportActivity.class, extras()},
                {SocialPlayerActivity.class, extras("channelId", "7", "nickname", "tester")},
                {LastVideoPlayerActivity.class, extras("videoUuid", "v-1", "isMine", false, "userId", "7")},
                {ProfileActivity.class, extras("userId", "7")},
                {MakePrivateMessageActivity.class, extras("fromProfile", true, "othersID", "7", "othersNick", "tester")},
                {PrivateMessageChatRoom.class, extras("uuid", "room-1", "myID", 3)},
                {PrivateMessageHomeActivity.class, extras("myID", "3")},
                {SeeMoreMainActivity.class, extras()},
                {MyItemActivity.class, extras("justPurchased", true, "isPresent", false)},
                {PartnersActivity.class, extras()},
                {ScoopChangeActivity.class, extras()},
                {NoticeListActivity.class, extras()},
                {NoticeDetailActivity.class, extras("noticeId", "n-1")},
                {BanManageActivity.class, extras()},
                {MyListActivity.class, extras()},
                {FollowActivity.class, extras()},
                {FreeHeartActivity.class, extras()},
                {SettingActivity.class, extras()},
                {AccountSettingActivity.class, extras("fromSetting", true)},
                {ManagerSettingActivity.class, extras()},
                {PushSettingActivity.class, extras()},
                {ProgramInformationActivity.class, extras()},
                {WebViewInSettingActivity.class, extras("url", "file:///android_asset/viscoop_android_license.txt", "title", "licence")},
                {HubSettingActivity.class, extras()},
                {YoutubeSettingActivity.class, extras("emailAddress", "user@example.com")},
                {YoutubeSettingWebViewActivity.class, extras("whichSetting", "makeChannel", "email", "user@example.com")},
                {YoutubeRegWebViewActivity.class, extras("whichPlatform", "youtube")},
                {ShopMainActivity.class, extras("isManager", false, "isPresent", false)},
                {GameBoardActivity.class, extras("whichGame", "app-1", "uuid", "board-1")},
                {TestActivity.class, extras()},
                {LottieSampleActivity.class, extras()},
        });
    }

    /**
     * Builds a Bundle from alternating keys and values. Example: extras("whichLogin", 3) puts the
     * int 3 under whichLogin, and extras() gives an empty Bundle.
     */
    private static Bundle extras(Object... pairs) {
        Bundle bundle = new Bundle();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            // Only Boolean, Integer and String values are handled. Any other type fails the String
            // cast with ClassCastException, and a null value is stored as a null String.
            if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else bundle.putString(key, (String) value);
        }
        return bundle;
    }

    /**
     * The activity under test and the extras for its intent, both taken from one table row.
     */
    private final Class<? extends Activity> type;
    private final Bundle extras;

    public EveryActivityOpensTest(Class<? extends Activity> type, Bundle extras) {
        this.type = type;
        this.extras = extras;
    }

    /**
     * Each activity gets a new backend, so one run's state does not carry into the next. The
     * finally block stops the backend even when opening throws or an assertion fails.
     */
    @Test
    public void opens() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            open();
        } finally {
            backend.stop();
        }
    }

    private void open() throws Exception {
        // The broadcaster's activity is set up first and stays open for the rest of this run.
        if (type == ChooseAppActivity.class) {
            // ChooseAppActivity is opened from the broadcaster's screen and reads its state.
            Robolectric.buildActivity(BroadcastActivity.class).setup();
        }
        // An explicit intent to the class under test, carrying the row's extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        // setup() runs create, start, post-create, resume and visible, so start-up code that reads
        // the extras runs here.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // About one second of real time in five steps. The sleeps let network calls to the backend
        // and background threads finish, and each idle runs the main-thread tasks they posted
        // without moving the clock.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
        }
        Activity activity = controller.get();
        // The activity must have a view tree holding the standard content frame and must not have
        // been destroyed during start or the wait. An exception thrown anywhere above also fails
        // the run.
        assertNotNull(activity.findViewById(android.R.id.content));
        assertFalse(activity.isDestroyed());
        // Drives the rest of the lifecycle so that pause, stop and destroy code runs too and can
        // fail the test. This step is skipped when an assertion above fails.
        controller.pause().stop().destroy();
    }
}
