/*
 * Drives each sign-in path through AppDriver, whose backend state (users, tokens, outages, jail)
 * the tests edit to force the answers they need. The outages map turns a request path into an HTTP
 * 500 with no body until it is cleared. A successful sign-in shows up in the "viscoop" preferences
 * as myId, token and authMyId, and the tests compare these with the backend's users and tokens.
 * signInScreen and bottomSheet are package-visible so OnboardingTest can reach the sign-in sheet
 * the same way. Each test opens its AppDriver in try-with-resources so the driver is closed even
 * when an assertion fails.
 */
package com.melribex.viscoop.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.DashboardActivity;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.newLogin.NewSignInActivity;
import com.melribex.viscoop.activity.webView.GoogleSignUpWebViewActivity;
import com.melribex.viscoop.gcm.GcmActivity;
import com.melribex.viscoop.service.CastingService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in jobs, each from the app's start (the launcher) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    private static SharedPreferences prefs(AppDriver driver) {
        // These are the preferences the app reads and writes the session into; the tests check the
        // keys myId, token and authMyId here.
        return driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE);
    }

    /** The sign-in screen once its login check has answered (its buttons are enabled then). */
    static SignInActivity signInScreen(AppDriver driver) throws Exception {
        // The buttons are enabled only after the login check answers, whether it succeeds or
        // fails, so clicks made before that would be lost.
        SignInActivity signIn = driver.launchUntil(SignInActivity.class);
        AppDriver.waitUntil("the sign-in buttons", () -> signIn.findViewById(R.id.seeMoreButton).isEnabled());
        return signIn;
    }

    /** Taps "more" and then a button of the bottom sheet. */
    static void bottomSheet(SignInActivity signIn, int button) {
        signIn.findViewById(R.id.seeMoreButton).performClick();
        // The latest dialog is taken to be the sheet that the more button just opened; the given
        // id picks its entry.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The jail dialog is up; its button closes the screen. */
    private static void assertJailed(Activity activity) throws Exception {
        // The dialog comes from an asynchronous backend answer, so it is polled until it is both
        // created and showing.
        AppDriver.waitUntil("the jail dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.some_string_86), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the button click before checking that the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInSessionGoesStraightToMain() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            driver.signIn("sunny");
            // Removing myId shows that the launcher refills it from the login check instead of
            // reusing the stored value.
            prefs(driver).edit().remove("myId").commit();
            driver.launchUntil(SignInActivity.class);
            driver.openNext(MainActivity.class);
            assertEquals("2", prefs(driver).getString("myId", null));
        }
    }

    @Test
    public void whileCastingSignInOpensOnlyTheDashboard() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            driver.signIn("sunny");
            // Reporting CastingService as a running service to the shadow ActivityManager makes
            // the app treat a cast as in progress.
            ActivityManager.RunningServiceInfo casting = new ActivityManager.RunningServiceInfo();
            casting.service = new ComponentName(driver.app, CastingService.class);
            ActivityManager manager = (ActivityManager) driver.app.getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(manager).setServices(Collections.singletonList(casting));

            SignInActivity signIn = driver.launchUntil(SignInActivity.class);
            assertEquals(DashboardActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
            assertTrue(signIn.isFinishing());
            // After a further second nothing else has been started, so only the dashboard opens
            // and Main does not open as well.
            AppDriver.runFor(1000);
            assertNull(shadowOf(driver.app).getNextStartedActivity());
        }
    }

    @Test
    public void emailSignInReachesMainThroughTheSplash() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            bottomSheet(signInScreen(driver), R.id.secondButton);
            EmailSignInActivity email = driver.openNext(EmailSignInActivity.class);

            email.findViewById(R.id.registerButton).performClick();
            // Both fields empty: only the email_sign_in_act_01 toast appears and no request is
            // made.
            assertEquals(email.getString(R.string.email_sign_in_act_01), ShadowToast.getTextOfLatestToast());

            type(email, R.id.nicknameTextView, "sunny");
            type(email, R.id.passwordTextView, "wrong");
            email.findViewById(R.id.registerButton).performClick();
            // Each runFor(1500) gives the request time to answer before checking that nothing was
            // started and the screen stays open.
            AppDriver.runFor(1500);
            assertNull(shadowOf(driver.app).getNextStartedActivity());
            assertFalse(email.isFinishing());

            // A withdrawn account is answered with HTTP 500 and no body: the screen stays.
            driver.backend.state().users.get("4").withdrawn = true;
            type(email, R.id.nicknameTextView, "viewer");
            type(email, R.id.passwordTextView, "viewer1234");
            email.findViewById(R.id.registerButton).performClick();
            AppDriver.runFor(1500);
            assertNull(shadowOf(driver.app).getNextStartedActivity());

            // The login status or the token failing (HTTP 500, no body): the screen stays.
            assertStaysWhenFailing(driver, email.findViewById(R.id.registerButton), "/s/mylogin", "/api/users/appjoin");

            // Signing in with the account's e-mail in the nickname field works too and ends on the
            // splash, not on Main.
            type(email, R.id.nicknameTextView, "sunny@viscoop.example");
            type(email, R.id.passwordTextView, "sunny1234");
            email.findViewById(R.id.registerButton).performClick();
            Intent splash = driver.nextStarted();
            assertEquals(GcmActivity.class.getName(), splash.getComponent().getClassName());
            // Masking with CLEAR_TASK checks that this flag is set whatever other flags the intent
            // carries.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            assertEquals("2", prefs(driver).getString("myId", null));
            // The stored token must map to account 2 in the backend's token table.
            assertEquals("2", driver.backend.state().tokens.get(prefs(driver).getString("token", null)));
            assertEquals(driver.backend.state().users.get("2").authId, prefs(driver).getString("authMyId", null));

            // Relaunching now goes straight to Main because the session stored above is reused.
            driver.launchUntil(SignInActivity.class);
            driver.openNext(MainActivity.class);
        }
    }

    /** Each path failing in turn (HTTP 500, no body), a click leaves the screen where it is. */
    static void assertStaysWhenFailing(AppDriver driver, android.view.View button, String... paths) throws Exception {
        // Each path fails on its own, and clearing the outages after every attempt keeps the next
        // path and any later clicks unaffected.
        for (String path : paths) {
            driver.backend.state().outages.put(path, 500);
            button.performClick();
            AppDriver.runFor(1500);
            assertNull(shadowOf(driver.app).getNextStartedActivity());
            driver.backend.state().outages.clear();
        }
    }

    @Test
    public void newSignInWipesAWithdrawnSessionAndSignsInOthers() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            driver.signIn("sunny");
            driver.backend.state().users.get("2").withdrawn = true;
            NewSignInActivity signIn = Robolectric.buildActivity(NewSignInActivity.class).setup().get();
            signIn.findViewById(R.id.signInButton).performClick();
            // The empty-field toast is the same resource the e-mail screen uses.
            assertEquals(signIn.getString(R.string.email_sign_in_act_01), ShadowToast.getTextOfLatestToast());

            type(signIn, R.id.nicknameEditText, "sunny");
            type(signIn, R.id.passwordEditText, "sunny1234");
            signIn.findViewById(R.id.signInButton).performClick();
            // A withdrawn account still moves on to the splash, but with the expected toast and
            // the stored session emptied: myId and token become empty strings and the cookie set
            // is empty.
            assertEquals(GcmActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
            assertEquals("탈퇴한 유저입니다", ShadowToast.getTextOfLatestToast());
            assertEquals("", prefs(driver).getString("myId", null));
            assertEquals("", prefs(driver).getString("token", null));
            assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(driver.app)
                    .getStringSet("PREF_COOKIES", null).isEmpty());

            // A second account, id 3, must first stay put while its login check or join request
            // fails, then sign in on a clean click.
            type(signIn, R.id.nicknameEditText, "gamer");
            type(signIn, R.id.passwordEditText, "gamer1234");
            assertStaysWhenFailing(driver, signIn.findViewById(R.id.signInButton), "/s/mylogin", "/api/users/viscoopjoin");
            signIn.findViewById(R.id.signInButton).performClick();
            assertEquals(GcmActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
            assertEquals("3", prefs(driver).getString("myId", null));
            assertEquals("3", driver.backend.state().tokens.get(prefs(driver).getString("token", null)));
        }
    }

    /** An account as Google's sign-in hands it back: its id token is a JWT naming the e-mail. */
    static Intent googleResult(String email) throws Exception {
        String claims = "{\"email\":\"" + email + "\"}";
        // The claims go URL-safe Base64 encoded with no wrapping and no padding, the form a JWT
        // segment takes; the first and last segments are fixed strings.
        String idToken = "eyJhbGciOiJub25lIn0." + Base64.encodeToString(claims.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        // The account is built from JSON; deriving the id from the e-mail's hash code gives
        // different e-mails different ids, and the expiry is the current epoch second plus 3600,
        // one hour ahead.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-" + email.hashCode() + "\",\"tokenId\":\""
                + idToken + "\",\"email\":\"" + email + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        // The result intent carries the account under the googleSignInAccount extra.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    private static void signInWithGoogle(AppDriver driver, SignInActivity signIn, String email) throws Exception {
        signIn.findViewById(R.id.googleSignInButton).performClick();
        Intent picker = shadowOf(signIn).getNextStartedActivityForResult().intent;
        // Reading the picker from the app's started-activity queue removes it, so later null
        // checks on that queue see only activities started after the result.
        assertEquals(picker, shadowOf(driver.app).getNextStartedActivity());
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, googleResult(email));
    }

    @Test
    public void googleSignInKnownAccountReachesMainUnknownSignsUp() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            // The login check fails here, and the buttons must still open.
            driver.backend.state().outages.put("/s/mylogin", 500); // the login check failing opens the buttons too
            SignInActivity signIn = signInScreen(driver);
            // The token exchange and then the join-with-email request fail in turn; neither may
            // leave the sign-in screen.
            for (String failing : new String[] {"/auth/google/token", "/api/users/joinwithemail"}) {
                driver.backend.state().outages.put(failing, 500);
                signInWithGoogle(driver, signIn, "sunny@viscoop.example");
                AppDriver.runFor(1500);
                assertNull(shadowOf(driver.app).getNextStartedActivity());
                driver.backend.state().outages.clear();
            }
            // An e-mail with no account opens the sign-up web view and passes the e-mail along as
            // an extra.
            signInWithGoogle(driver, signIn, "nobody@example.com");
            Intent signUp = driver.nextStarted();
            assertEquals(GoogleSignUpWebViewActivity.class.getName(), signUp.getComponent().getClassName());
            assertEquals("nobody@example.com", signUp.getStringExtra("email"));

            // The upper-case form of account 2's e-mail still resolves to that account and reaches
            // Main.
            signInWithGoogle(driver, signIn, "SUNNY@viscoop.example");
            Intent main = driver.nextStarted();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("2", prefs(driver).getString("myId", null));
            assertEquals("2", driver.backend.state().tokens.get(prefs(driver).getString("token", null)));
        }
    }

    @Test
    public void jailedAccountIsBlockedOnEachSignInPath() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            // Putting account id 2 in the jail makes every path below answer with the jail dialog.
            driver.backend.state().jail.add("2");
            SignInActivity signIn = signInScreen(driver);
            signInWithGoogle(driver, signIn, "sunny@viscoop.example");
            assertJailed(signIn);

            EmailSignInActivity email = Robolectric.buildActivity(EmailSignInActivity.class).setup().get();
            type(email, R.id.nicknameTextView, "sunny");
            type(email, R.id.passwordTextView, "sunny1234");
            email.findViewById(R.id.registerButton).performClick();
            assertJailed(email);

            NewSignInActivity newSignIn = Robolectric.buildActivity(NewSignInActivity.class).setup().get();
            type(newSignIn, R.id.nicknameEditText, "sunny");
            type(newSignIn, R.id.passwordEditText, "sunny1234");
            newSignIn.findViewById(R.id.signInButton).performClick();
            assertJailed(newSignIn);
            // None of the three jailed attempts starts another activity.
            assertNull(shadowOf(driver.app).getNextStartedActivity());
        }
    }
}
