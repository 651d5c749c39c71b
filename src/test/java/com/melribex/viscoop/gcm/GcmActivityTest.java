package com.melribex.viscoop.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.melribex.viscoop.MyApplication;
import com.melribex.viscoop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmActivityTest {

    @Test
    public void appStartsAtSplashWithItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GcmActivity.class.getName(), launch.getComponent().getClassName());

        GcmActivity splash = Robolectric.buildActivity(GcmActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.circleView));
        assertNotNull(splash.findViewById(R.id.bottomCircleView));
        assertTrue(splash.findViewById(R.id.logoTextImageView) instanceof ImageView);
        assertEquals("en", app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("i18next", null));
    }
}
