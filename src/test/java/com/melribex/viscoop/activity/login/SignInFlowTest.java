package com.melribex.viscoop.activity.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in jobs, each from the app's start (the launcher) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    @Test
    public void signedInSessionGoesStraightToMain() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            driver.signIn("sunny");
            driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).edit().remove("myId").commit();
            driver.launchUntil(SignInActivity.class);
            driver.openNext(MainActivity.class);
            assertEquals("2", driver.app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("myId", null));
        }
    }
}
