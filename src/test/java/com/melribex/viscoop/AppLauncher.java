/*
 * Runs a single Robolectric test from main so that the runner sets up the Android environment; it
 * prints each failure's trace and exits with 0 on success or 1 otherwise. The test follows the
 * start chain activity by activity, then draws the top activity's window into a PNG. The backend
 * is stopped in a finally block even when launching fails.
 */
package com.melribex.viscoop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

/**
 * The start command's host: starts the backend replacement (stubs/server), then launches the
 * manifest's launcher activity in Robolectric the way Android does, follows the activities it
 * starts, prints the one on top and saves a screenshot of it to target/screenshot-start.png. Run by
 * `mvn -B test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            launchApp();
        } finally {
            backend.stop();
        }
    }

    private void launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        // At most 10 hops. The chain ends when no further activity has been started.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches and lays out the window, so the decor view has a real size for
            // the screenshot. With w360dp-h640dp at xhdpi (density 2) that is 720 by 1280 px.
            top = Robolectric.buildActivity(type, intent).setup().visible().get();
            // Six rounds, each giving network and background threads half a second of real time
            // and moving the main looper's clock 1 s ahead so delayed posts can fire. That is
            // about 3 s real and 6 s simulated per activity.
            for (int i = 0; i < 6; i++) {
                Thread.sleep(500);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Top activity: " + top.getClass().getName());

        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, so transparent parts of the window are not transparent in
        // the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        // The path is relative to the working directory of the run.
        File out = new File("target/screenshot-start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
