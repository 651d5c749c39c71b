/*
 * Drives the app under Robolectric through the screens reached from the profile tab (see more with
 * its grid, notices, follow and ban management, scoop exchange, the partners form download, the
 * shop and free hearts), checking what each screen shows and which activity it starts next. Each
 * test opens an AppDriver in try-with-resources, edits the stub backend's state first so the
 * screens load known data, then signs in and taps a profile row through profileRow or seeMore.
 * Started activities are followed with openNext, or read with nextStarted and opened with
 * AppDriver.open. Asynchronous loads are awaited with waitUntil polling rather than fixed sleeps.
 * The row and grid constants must match the adapters' order.
 */
package com.melribex.viscoop.activity.seeMore;

import static com.melribex.viscoop.AppDriver.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.follow.FollowActivity;
import com.melribex.viscoop.activity.freeHeart.FreeHeartActivity;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.activity.seeMore.myItem.MyItemActivity;
import com.melribex.viscoop.activity.settings.HubSettingActivity;
import com.melribex.viscoop.activity.settings.ManagerSettingActivity;
import com.melribex.viscoop.activity.settings.ProgramInformationActivity;
import com.melribex.viscoop.activity.settings.SettingActivity;
import com.melribex.viscoop.activity.shop.ShopMainActivity;
import com.melribex.viscoop.fragment.follow.FollowerManageFragment;
import com.melribex.viscoop.fragment.follow.FollowingManageFragment;
import com.melribex.viscoop.fragment.freeHeart.FreeHeartFirstFragment;
import com.melribex.viscoop.fragment.profile.ProfileMainFragment;
import com.melribex.viscoop.fragment.seeMore.PartnersFirstFragment;
import com.melribex.viscoop.fragment.seeMore.ScoopFirstFragment;
import com.melribex.viscoop.fragment.seeMore.ScoopFourthFragment;
import com.melribex.viscoop.util.iab.IabHelper;
import com.melribex.viscoop.util.iab.IabResult;
import com.squareup.picasso.PicassoProvider;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The see-more and wallet jobs, each from the app's start (sunny signed in) through the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class SeeMoreFlowTest {

    /** Profile tab rows. */
    private static final int NOTICE = 0, SHOP = 1, HEART = 2, MORE = 4;
    /** See-more grid items. */
    private static final int ITEMS = 0, REFUND = 1, PARTNERS = 5, BAN = 8, FOLLOW = 9;

    /** Signs sunny in, starts the app and taps a row of the profile tab. */
    private static void profileRow(AppDriver d, int row) throws Exception {
        // Signing in comes before the launch so that MainActivity starts with the user already
        // signed in.
        d.signIn("sunny");
        MainActivity main = d.launchUntil(MainActivity.class);
        // The profile tab must be clicked first so that ProfileMainFragment exists and can be
        // found by its class.
        main.findViewById(R.id.profileTab).performClick();
        tap(fragment(main, ProfileMainFragment.class).getView().findViewById(R.id.recyclerView), row);
    }

    /** See more, opened from the profile tab, with its balances loaded. */
    private static SeeMoreMainActivity seeMore(AppDriver d) throws Exception {
        profileRow(d, MORE);
        SeeMoreMainActivity more = d.openNext(SeeMoreMainActivity.class);
        // A "0" scoop balance is taken to mean the balances have not arrived yet, so a real
        // balance of 0 would keep this waiting until it gives up.
        AppDriver.waitUntil("the balances", () -> !"0".equals(text(more, R.id.ownScoop)));
        return more;
    }

    /** Taps a row (the rows' click listener), waiting for the list to hold it. */
    private static void tap(RecyclerView list, int position) throws Exception {
        // Waits for an adapter holding more than position items; for example, position 9 (FOLLOW)
        // needs at least 10 items.
        AppDriver.waitUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // The list is scrolled and given 100 ms to lay out, because
        // findViewHolderForAdapterPosition returns null for a row that is not bound.
        list.scrollToPosition(position);
        AppDriver.runFor(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Expects the row to be laid out already; callers run the clock for 100 ms before calling
     * this.
     */
    private static View row(RecyclerView list, int position, int view) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the clock first so that the tab's fragment has created its view before it is looked up.
     */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> tab) throws Exception {
        AppDriver.runFor(100);
        return fragment(activity, tab).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void seeMoreShowsProfileAndBalancesAndOpensEachItem() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            SeeMoreMainActivity more = seeMore(d);
            AppDriver.waitUntil("the profile", () -> "sunny".equals(text(more, R.id.nick)));
            assertEquals("sunny@viscoop.example", text(more, R.id.email));
            AppDriver.waitUntil("the balances", () -> "300".equals(text(more, R.id.ownCash)) && "120".equals(text(more, R.id.ownScoop)));
            AppDriver.waitUntil("the picture", () -> ((ImageView) more.findViewById(R.id.propic)).getDrawable() != null);

            // Listed in grid order, so index i is the target of grid position i; for example,
            // ITEMS 0 opens MyItemActivity, REFUND 1 opens ScoopChangeActivity, PARTNERS 5 opens
            // PartnersActivity, BAN 8 opens BanManageActivity and FOLLOW 9 opens FollowActivity.
            List<Class<?>> targets = Arrays.asList(MyItemActivity.class, ScoopChangeActivity.class, HubSettingActivity.class,
                    ProfileActivity.class, SettingActivity.class, PartnersActivity.class, ManagerSettingActivity.class,
                    ProgramInformationActivity.class, BanManageActivity.class, FollowActivity.class);
            RecyclerView grid = more.findViewById(R.id.recyclerView);
            for (int i = 0; i < targets.size(); i++) {
                tap(grid, i);
                // Each call takes the intent started by the tap just made, so every grid item is
                // checked against its own intent.
                Intent next = d.nextStarted();
                assertEquals(targets.get(i).getName(), next.getComponent().getClassName());
                // Only the profile item, at position 3, carries a userId, namely "2", which is the
                // id the other tests use for the signed-in user; every other item has no such
                // extra.
                assertEquals(i == 3 ? "2" : null, next.getStringExtra("userId"));
            }
        }
    }

    @Test
    public void noticesMarkNewOnesAndOpenTheDetailWithItsPictures() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // Matches the backend's created_at form: UTC time in ISO 8601 with milliseconds and a
            // literal Z.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Milliseconds in one day, 86,400,000, so the two notices are ten days and one day
            // old.
            long day = 24L * 3600 * 1000;
            d.backend.state().notices.get(0).created_at = utc.format(new Date(System.currentTimeMillis() - 10 * day));
            d.backend.state().notices.get(1).created_at = utc.format(new Date(System.currentTimeMillis() - day));

            profileRow(d, NOTICE);
            NoticeListActivity notices = d.openNext(NoticeListActivity.class);
            RecyclerView list = notices.findViewById(R.id.recyclerView);
            // The adapter is read without a null check, because the waitUntil loop keeps polling
            // while the lambda throws or returns false.
            AppDriver.waitUntil("both notices", () -> list.getAdapter().getItemCount() == 2);
            AppDriver.runFor(100);
            assertEquals("점검 안내", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.titleTextView));
            // The badge is expected only on the row at position 0, whose id is n-0002; so a notice
            // one day old counts as new and one ten days old does not.
            assertEquals(View.VISIBLE, row(list, 0, R.id.newImageView).getVisibility());
            assertEquals(View.GONE, row(list, 1, R.id.newImageView).getVisibility());

            tap(list, 0);
            Intent next = d.nextStarted();
            assertEquals("n-0002", next.getStringExtra("noticeId"));
            NoticeDetailActivity detail = AppDriver.open(NoticeDetailActivity.class, next);
            AppDriver.waitUntil("the picture", () -> ((ImageView) detail.findViewById(R.id.oneImageView)).getDrawable() != null);
            assertEquals("점검 안내", text(detail, R.id.titleTextView));
            // Only the first picture slot is expected to be filled for this notice.
            assertNull(((ImageView) detail.findViewById(R.id.twoImageView)).getDrawable());
        }
    }

    @Test
    public void followManagementListsBothSidesAndUnfollows() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            State state = d.backend.state();
            // User 4 follows 2, and 2 follows 3 and 1, so user 2 has one follower and two
            // followings.
            state.followsOf("4").add("2");
            state.followsOf("2").addAll(Arrays.asList("3", "1"));
            tap(seeMore(d).findViewById(R.id.recyclerView), FOLLOW);
            FollowActivity follow = d.openNext(FollowActivity.class);

            RecyclerView followers = list(follow, FollowerManageFragment.class);
            AppDriver.waitUntil("the follower", () -> followers.getAdapter().getItemCount() == 1);
            AppDriver.runFor(100);
            assertEquals("viewer", text(followers.findViewHolderForAdapterPosition(0).itemView, R.id.nickTextInManager));
            // Follower rows hide the toggle; only the following list offers unfollowing.
            assertEquals(View.GONE, row(followers, 0, R.id.toggleButton).getVisibility());

            ((TabLayout) follow.findViewById(R.id.tabLayout)).getTabAt(1).select();
            RecyclerView following = list(follow, FollowingManageFragment.class);
            AppDriver.waitUntil("the followings", () -> following.getAdapter().getItemCount() == 2);
            AppDriver.runFor(100);
            assertEquals("gamer", text(following.findViewHolderForAdapterPosition(0).itemView, R.id.nickTextInManager));
            // The toggle unfollows the row's user, which the test checks both in the list count
            // and in the backend's follows of "2".
            row(following, 0, R.id.toggleButton).performClick();
            AppDriver.waitUntil("the list without gamer", () -> following.getAdapter().getItemCount() == 1);
            assertFalse(state.followsOf("2").contains("3"));

            // Once gamer ("3") is removed, the remaining row at position 0 is user 1, so its
            // profile opens with userId "1".
            tap(following, 0);
            Intent profile = d.nextStarted();
            assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("1", profile.getStringExtra("userId"));
        }
    }

    @Test
    public void banManagementReleasesABanAndReloads() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            State.Room room = d.backend.state().room("2");
            // Users 3 and 4 are banned from room "2", which the ban screen lists for the signed-in
            // user.
            room.bans.addAll(Arrays.asList("3", "4"));
            tap(seeMore(d).findViewById(R.id.recyclerView), BAN);
            BanManageActivity ban = d.openNext(BanManageActivity.class);
            RecyclerView list = ban.findViewById(R.id.recyclerView);
            AppDriver.waitUntil("the banned users", () -> list.getAdapter().getItemCount() == 2);
            AppDriver.runFor(100);
            assertEquals("gamer", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.nicknameTextView));

            row(list, 0, R.id.toggleButton).performClick();
            AppDriver.waitUntil("the list without gamer", () -> list.getAdapter().getItemCount() == 1);
            // Releasing the first row's ban removes "3" from the room's bans, leaving only "4".
            assertEquals(Arrays.asList("4"), Arrays.asList(room.bans.toArray()));
        }
    }

    @Test
    public void scoopExchangeShowsScoopAndTemperature() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            tap(seeMore(d).findViewById(R.id.recyclerView), REFUND);
            ScoopChangeActivity scoop = d.openNext(ScoopChangeActivity.class);
            AppDriver.runFor(100);
            // Both fragments are looked up after the clock has run, so each has its view; the
            // fourth tab shows the temperature.
            View first = fragment(scoop, ScoopFirstFragment.class).getView();
            View temperature = fragment(scoop, ScoopFourthFragment.class).getView();
            AppDriver.waitUntil("the balances", () -> "120".equals(text(first, R.id.balanceTextView))
                    && "15".equals(text(temperature, R.id.balanceTextView)));
        }
    }

    @Test
    public void partnersDownloadTheFormAndOpenItWhenComplete() throws Exception {
        // On a device the public Download folder lies in the external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The storage override above must be set before the app starts and the download is
        // enqueued.
        try (AppDriver d = AppDriver.start()) {
            tap(seeMore(d).findViewById(R.id.recyclerView), PARTNERS);
            PartnersActivity partners = d.openNext(PartnersActivity.class);
            AppDriver.runFor(100);
            fragment(partners, PartnersFirstFragment.class).getView().findViewById(R.id.downloadButton).performClick();

            DownloadManager downloads = (DownloadManager) d.app.getSystemService(Context.DOWNLOAD_SERVICE);
            // A query with no filter returns every enqueued download; exactly one is expected, the
            // form.
            Cursor enqueued = downloads.query(new DownloadManager.Query());
            assertTrue(enqueued.moveToFirst());
            assertEquals(1, enqueued.getCount());
            assertEquals("https://cs.app.example/partners/application.txt",
                    enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_URI)));
            long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));

            // Cleared so that the null checks below see only toasts raised by these broadcasts.
            ShadowToast.reset();
            // id + 1 names some other download, so its completion must neither toast nor open
            // anything.
            d.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
            AppDriver.runFor(100);
            assertNull("another download's completion", ShadowToast.getLatestToast());
            // The shadow request lets the test set the status that the completion receiver reads
            // back through the manager.
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
            request.setStatus(DownloadManager.STATUS_FAILED);
            d.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            AppDriver.runFor(100);
            assertNull("a failed download", ShadowToast.getLatestToast());

            // Only a successful status, for the download's own id, leads to the toast and the
            // viewer intent.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            d.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            Intent view = d.nextStarted();
            assertEquals("Complete.", ShadowToast.getTextOfLatestToast());
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The file is handed to the viewer as a content URI from the app's FileProvider, with
            // read permission granted, rather than as a file path.
            assertEquals("content://com.melribex.viscoop.fileprovider/downloads/temp/application.txt", view.getData().toString());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals("text/plain", view.getType());
        }
    }

    @Test
    public void shopShowsCashAndBillingAnswersUnpaid() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            ShopMainActivity shop = openShop(d);
            shop.findViewById(R.id.buyButton).performClick();
            // Robolectric offers no billing service, so the buy button answers with this toast.
            assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
            // Running the clock for 200 ms lets any late callback fire before checking that no
            // activity was started.
            AppDriver.runFor(200);
            assertNull(shadowOf(d.app).getNextStartedActivity());
        }
    }

    /** A test-only billing answer: paid. */
    @Implements(IabHelper.class)
    public static class PaidBilling {
        /**
         * Replaces launchPurchaseFlow for tests that list this shadow, and calls the listener at
         * once with an OK result, so no store UI is involved.
         */
        @Implementation
        public void launchPurchaseFlow(Activity activity, String sku, IabHelper.OnIabPurchaseFinishedListener listener) {
            listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "OK"));
        }
    }

    @Test
    @Config(shadows = PaidBilling.class)
    public void aPaidPurchaseOpensMyItemsWithItsDialog() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            openShop(d).findViewById(R.id.buyButton).performClick();
            // A paid purchase moves on to MyItemActivity, which shows the purchase dialog over its
            // four tabs.
            MyItemActivity items = d.openNext(MyItemActivity.class);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(items.getString(R.string.shop_text2), shadowOf(dialog).getMessage().toString());
            assertEquals(4, ((TabLayout) items.findViewById(R.id.tabLayout)).getTabCount());
        }
    }

    private static ShopMainActivity openShop(AppDriver d) throws Exception {
        profileRow(d, SHOP);
        Intent next = d.nextStarted();
        // A missing extra would give the default true and fail the check, so these checks require
        // both extras to be present and false.
        assertFalse(next.getBooleanExtra("isManager", true));
        assertFalse(next.getBooleanExtra("isPresent", true));
        ShopMainActivity shop = AppDriver.open(ShopMainActivity.class, next);
        // Waits until the shop shows the user's cash, the same 300 seen on see more.
        AppDriver.waitUntil("the cash", () -> "300".equals(text(shop, R.id.ownCash)));
        return shop;
    }

    @Test
    public void freeHeartsShowBalancesAndOpenTheOfferWalls() throws Exception {
        // The default locale is JVM-wide and the test changes it, so it is saved here and restored
        // in finally.
        Locale locale = Locale.getDefault();
        try (AppDriver d = AppDriver.start()) {
            // Android creates the picture library's provider at the app's start; Robolectric does not.
            Robolectric.setupContentProvider(PicassoProvider.class);
            profileRow(d, HEART);
            FreeHeartActivity hearts = d.openNext(FreeHeartActivity.class);
            AppDriver.runFor(100);
            View tab = fragment(hearts, FreeHeartFirstFragment.class).getView();
            // The offer-wall button being enabled is taken as the sign that the offer wall is
            // signed in.
            AppDriver.waitUntil("the balances and the signed-in offer wall", () -> "80".equals(text(tab, R.id.ownHeart))
                    && "15".equals(text(tab, R.id.earnedHeart)) && tab.findViewById(R.id.adSync).isEnabled());
            // The picture library hands finished pictures over in batches, after a delay on the app's clock.
            AppDriver.waitUntil("the picture", () -> {
                // Each poll moves the main looper's clock 250 ms forward, so that delayed picture
                // batches are delivered.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return ((ImageView) tab.findViewById(R.id.propic)).getDrawable() != null;
            });

            // Under English the first offer wall only shows a "Preparing..." toast; under Korean
            // neither button is expected to toast.
            Locale.setDefault(Locale.ENGLISH);
            tab.findViewById(R.id.tnkFactory).performClick();
            assertEquals("Preparing...", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            Locale.setDefault(Locale.KOREA);
            tab.findViewById(R.id.tnkFactory).performClick();
            tab.findViewById(R.id.adSync).performClick();
            assertNull(ShadowToast.getLatestToast());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
