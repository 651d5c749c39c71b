package com.melribex.viscoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.model.Auth;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

/**
 * Drives the app in a Robolectric test as a user does: starts the backend replacement, opens the
 * activities the app starts and lets the main thread, the network and background tasks run.
 */
public final class AppDriver implements AutoCloseable {

    public final BackendServer backend;
    public final Application app = RuntimeEnvironment.getApplication();

    private AppDriver(BackendServer backend) {
        this.backend = backend;
    }

    /** Starts the backend replacement with its data file. */
    public static AppDriver start() throws Exception {
        return new AppDriver(BackendServer.start());
    }

    @Override
    public void close() {
        backend.stop();
    }

    /** Runs the main looper (and lets other threads work) until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app run for the given time (to see that something does not happen). */
    public static void runFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the app starts (waiting for it). */
    public Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity the app starts, which must be of the given class, opened as Android would. */
    public <T extends Activity> T openNext(Class<T> type) throws Exception {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list's row at a position, scrolled to and waited for. */
    public static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) throws Exception {
        waitUntil("row " + position, () -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The activity's fragment of the given type, or one of their child fragments. */
    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return type.cast(child);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The app's start: the launcher, then each activity it hands over to until one of the given class. */
    public <T extends Activity> T launchUntil(Class<T> type) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int hops = 0; hops < 8; hops++) {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = open(next, intent);
            if (type.isInstance(activity)) return type.cast(activity);
            intent = nextStarted();
        }
        throw new AssertionError("the app never reached " + type.getSimpleName());
    }

    /**
     * Signs the data file's user in (password nick + "1234") through the app's own cookie client,
     * storing what a sign-in stores (session cookie, myId, token, authMyId), so that the app's start
     * goes on to the main screen.
     */
    public void signIn(String nick) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AddCookiesInterceptor(app))
                .addInterceptor(new ReceivedCookiesInterceptor(app)).build();
        ViscoopAPI api = ApiUtils.getViscoopApi(client);
        assertEquals(1, api.originalLogIn(nick, nick + "1234").execute().body().get("success").getAsInt());
        MyLogin me = api.getLoginStatus().execute().body();
        Auth auth = api.getAuthToken("https://api.service.example/api/users/appjoin").execute().body();
        app.getSharedPreferences("viscoop", Context.MODE_PRIVATE).edit()
                .putString("myId", me.id)
                .putString("token", auth.getToken())
                .putString("authMyId", auth.getUserid())
                .commit();
    }
}
