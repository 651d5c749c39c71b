/*
 * Checks the launch path: the launcher intent names GcmActivity, the splash lays out its circle
 * and logo views and stores "en" under i18next, and once a registration id is stored the splash
 * starts SignInActivity and finishes.
 */
package com.melribex.viscoop.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.melribex.viscoop.MyApplication;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.login.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GcmActivityTest {

    @Test
    public void appStartsAtSplashThenSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GcmActivity.class.getName(), launch.getComponent().getClassName());

        GcmActivity splash = Robolectric.buildActivity(GcmActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.circleView));
        assertNotNull(splash.findViewById(R.id.bottomCircleView));
        assertTrue(splash.findViewById(R.id.logoTextImageView) instanceof ImageView);
        // The language is read right after setup, so the splash must write it while it is created.
        assertEquals("en", app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("i18next", null));

        // Once the registration id is stored and shared, the splash hands over to sign-in.
        Intent next = null;
        // The loop gives registration up to about ten seconds, a hundred rounds of 100 ms, idling
        // the main looper each round so posted work runs before the check for a started activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The registration id lives in a separate preferences file named "GcmActivity" and must
        // not be empty.
        assertTrue(app.getSharedPreferences("GcmActivity", Context.MODE_PRIVATE).getString(GcmActivity.REG_ID, "").length() > 0);
    }
}
