/*
 * Drives the sign-up screen and two web pages against the stub backend that AppDriver holds,
 * checking each result in the backend state and in the app's "viscoop" preferences. On the native
 * screen, a blocked device id brings up the jail dialog. The terms and privacy links start the
 * settings web view with "url" and "title" extras. Each broken form rule answers with its own
 * toast, and a valid form creates user "5", stores its id and token, and starts MainActivity. The
 * web pages' script is played by pageRequest, which posts the form and copies its cookies into
 * CookieManager; the test then calls the page's "android" bridge directly. The later tests check
 * that the bridge still moves on to GcmActivity when the cookie is missing or a backend call
 * fails.
 */
package com.melribex.viscoop.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.newLogin.NewSignUpActivity;
import com.melribex.viscoop.activity.settings.WebViewInSettingActivity;
import com.melribex.viscoop.activity.webView.GoogleSignUpWebViewActivity;
import com.melribex.viscoop.gcm.GcmActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Signing up, in the app and through the sign-up and login web pages' bridge. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

    /**
     * Sets all three fields on every call, so an empty nick replaces whatever the field held
     * before. Clicking sign up last sends the form as typed.
     */
    private static void type(NewSignUpActivity signUp, String nick, String email, String password) {
        ((EditText) signUp.findViewById(R.id.nicknameEditText)).setText(nick);
        ((EditText) signUp.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) signUp.findViewById(R.id.passwordEditText)).setText(password);
        signUp.findViewById(R.id.signUpButton).performClick();
    }

    /**
     * Polls rather than reads once, because the answer may come after a backend call. An older
     * toast with other text keeps it waiting until the expected string shows.
     */
    private static void assertToast(NewSignUpActivity signUp, int message) throws Exception {
        AppDriver.waitUntil("a toast", () -> signUp.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpChecksTheDeviceAndTheFormThenReachesMain() throws Exception {
        // try-with-resources closes the driver even when an assertion fails partway.
        try (AppDriver driver = AppDriver.start()) {
            // The permission and the ANDROID_ID give the screen the device id "device-7", which
            // the next step puts on the backend's blocked list.
            shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            Settings.Secure.putString(driver.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
            driver.backend.state().blockedDevices.add("device-7");
            // Reaching sign-up through the sign-in screen's bottom sheet runs the device check on
            // the screen's first open, as a user would.
            SignInFlowTest.bottomSheet(SignInFlowTest.signInScreen(driver), R.id.firstButton);
            NewSignUpActivity blocked = driver.openNext(NewSignUpActivity.class);
            AppDriver.waitUntil("the jail dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(blocked.getString(R.string.some_string_86), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

            // With the list cleared, the second sign-up screen is opened directly and passes the
            // check, so its form can be used.
            driver.backend.state().blockedDevices.clear();
            NewSignUpActivity signUp = AppDriver.open(NewSignUpActivity.class, new Intent(driver.app, NewSignUpActivity.class));
            signUp.findViewById(R.id.termsTextView).performClick();
            // nextStarted hands over the next intent the app started. Both links go to the same
            // settings web view and differ only in the "url" extra.
            Intent terms = driver.nextStarted();
            assertEquals(WebViewInSettingActivity.class.getName(), terms.getComponent().getClassName());
            assertEquals("http://cs.viscoop.com/center/sub/mterms.html", terms.getStringExtra("url"));
            assertEquals(signUp.getString(R.string.app_info_fragment_item4), terms.getStringExtra("title"));
            signUp.findViewById(R.id.privacyTextView).performClick();
            assertEquals("http://cs.viscoop.com/center/sub/privacy.html", driver.nextStarted().getStringExtra("url"));

            // Four failing tries, each met by its own toast: an empty nick, an email the backend
            // rejects, a nick it rejects, and the three-letter password "abc".
            type(signUp, "", "new@example.com", "newbie1234");
            assertToast(signUp, R.string.email_sign_in_act_01);
            type(signUp, "newbie", "SUNNY@viscoop.example", "newbie1234");
            assertToast(signUp, R.string.some_string_46);
            type(signUp, "sunny", "new@example.com", "newbie1234");
            assertToast(signUp, R.string.some_string_47);
            type(signUp, "newbie", "new@example.com", "abc");
            assertToast(signUp, R.string.some_string_48);
            // Still four users: none of the rejected forms created an account.
            assertEquals(4, driver.backend.state().users.size());

            // A valid form creates the fifth user, so its id is "5". The stored "myId" and the
            // backend's tokens table both point to that id.
            type(signUp, "newbie", "new@example.com", "newbie1234");
            Intent main = driver.nextStarted();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // Masking with CLEAR_TASK checks that one bit whatever other flags are set, so back
            // cannot return to sign-up.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            assertEquals("newbie", driver.backend.state().users.get("5").nick);
            assertEquals("5", driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("myId", null));
            assertEquals("5", driver.backend.state().tokens.get(
                    driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("token", null)));

            // The login status or the token failing (HTTP 500, no body) after a sign-up: the screen stays.
            ((EditText) signUp.findViewById(R.id.nicknameEditText)).setText("second");
            ((EditText) signUp.findViewById(R.id.emailEditText)).setText("second@example.com");
            // A fresh nick and email keep the duplicate checks from answering first, and the
            // password field still holds the valid value. This run fails the login status call;
            // the next one fails the join call.
            SignInFlowTest.assertStaysWhenFailing(driver, signUp.findViewById(R.id.signUpButton), "/s/mylogin");
            ((EditText) signUp.findViewById(R.id.nicknameEditText)).setText("third");
            ((EditText) signUp.findViewById(R.id.emailEditText)).setText("third@example.com");
            SignInFlowTest.assertStaysWhenFailing(driver, signUp.findViewById(R.id.signUpButton), "/api/users/viscoopjoin");
        }
    }

    /** What a page's script does with the server: a form posted, whose session cookie the WebView keeps. */
    private static void pageRequest(String url, String form) throws Exception {
        // Posts as a page's script would, with a form-urlencoded body. Each Set-Cookie header is
        // stored in CookieManager under the same URL, which is where the bridge looks for the
        // session.
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            for (String cookie : response.headers("Set-Cookie")) CookieManager.getInstance().setCookie(url, cookie);
        }
    }

    @Test
    public void googleSignUpPageSignsInThroughItsBridge() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            // The "email" extra is what the Google sign-up page is opened with.
            Intent intent = new Intent(driver.app, GoogleSignUpWebViewActivity.class).putExtra("email", "new@example.com");
            GoogleSignUpWebViewActivity page = AppDriver.open(GoogleSignUpWebViewActivity.class, intent);
            WebView webView = page.findViewById(R.id.webView);
            // The page's bridge is only reachable with JavaScript enabled.
            assertTrue(webView.getSettings().getJavaScriptEnabled());

            // The regmember post leaves a session cookie for user "5". The bridge's "RegBack" then
            // takes that session into the app.
            pageRequest("https://m.appsite.example/s/regmember", "nick=newbie&email=new%40example.com&password=newbie1234");
            ((GoogleSignUpWebViewActivity.AndroidLoginBridge) shadowOf(webView).getJavascriptInterface("android")).openPage("RegBack");
            // "myId" becomes "5" once the bridge has read the login status with the page's cookie.
            AppDriver.waitUntil("the session", () -> "5".equals(
                    driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("myId", null)));
            // Without advancing the looper, the delayed token request and the GcmActivity start
            // would never run.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the bridge waits 2 s before asking for the token
            assertEquals(GcmActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
            assertEquals("5", driver.backend.state().tokens.get(
                    driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("token", null)));

            // A fresh start through SignInActivity into MainActivity shows the stored session
            // carries over.
            driver.launchUntil(SignInActivity.class);
            driver.openNext(MainActivity.class);
        }
    }

    @Test
    public void signUpAndLoginPagesGoOnWithoutACookieOrAnAnswer() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            // Neither "RegBack" nor "Back" finds a cookie here, yet each still starts GcmActivity.
            for (String message : new String[] {"RegBack", "Back"}) {
                Intent intent = new Intent(driver.app, LoginWebViewActivity.class).putExtra("whichLogin", 3);
                WebView webView = AppDriver.open(LoginWebViewActivity.class, intent).findViewById(R.id.webView);
                // Robolectric's WebView does not call its client when a URL loads, so the page
                // start is signalled by hand before the bridge is used.
                shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
                ((LoginWebViewActivity.AndroidLoginBridge) shadowOf(webView).getJavascriptInterface("android")).openPage(message);
                assertEquals(GcmActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
            }

            Intent intent = new Intent(driver.app, GoogleSignUpWebViewActivity.class).putExtra("email", "new@example.com");
            WebView webView = AppDriver.open(GoogleSignUpWebViewActivity.class, intent).findViewById(R.id.webView);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<html lang=\"en\">")); // the device's language
            GoogleSignUpWebViewActivity.AndroidLoginBridge bridge =
                    (GoogleSignUpWebViewActivity.AndroidLoginBridge) shadowOf(webView).getJavascriptInterface("android");
            driver.backend.state().outages.put("/s/mylogin", 0); // no cookie, and the login status unreachable
            // Even with no cookie and the login status down, "RegBack" goes on to GcmActivity.
            bridge.openPage("RegBack");
            assertEquals(GcmActivity.class.getName(), driver.nextStarted().getComponent().getClassName());

            driver.backend.state().outages.clear();
            // Only join-with-email now fails. The regmember post gives a real session, so "myId"
            // still arrives and GcmActivity starts after the 2 s delay.
            driver.backend.state().outages.put("/api/users/joinwithemail", 0);
            pageRequest("https://m.appsite.example/s/regmember", "nick=newbie&email=new%40example.com&password=newbie1234");
            bridge.openPage("RegBack");
            AppDriver.waitUntil("the session", () -> "5".equals(
                    driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("myId", null)));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(GcmActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void loginPageHandsItsSessionToTheApp() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            Intent intent = new Intent(driver.app, LoginWebViewActivity.class).putExtra("whichLogin", 3);
            LoginWebViewActivity page = AppDriver.open(LoginWebViewActivity.class, intent);
            WebView webView = page.findViewById(R.id.webView);
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            String url = shadowOf(webView).getLastLoadedUrl();
            // The login page must open at the login URL, which the page start below is also given.
            assertEquals("https://m.sample-app.example/m/login", url);
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);

            // Signs in as the existing user "gamer" through the page's form, leaving that
            // session's cookie in CookieManager.
            pageRequest("https://m.sample-app.example/s/login", "emailnick=gamer&password=gamer1234");
            ((LoginWebViewActivity.AndroidLoginBridge) shadowOf(webView).getJavascriptInterface("android")).openPage("Back");
            assertEquals(GcmActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
            // The page finishes once it has handed its session over.
            assertTrue(page.isFinishing());
            // The cookie kept in preferences must begin with the session cookie's name.
            assertTrue(driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("cookie", "").startsWith("viscoop="));

            driver.launchUntil(SignInActivity.class);
            driver.openNext(MainActivity.class);
            // After a fresh start, "myId" is "3", the id of the user the page signed in.
            assertEquals("3", driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("myId", null));
        }
    }
}
