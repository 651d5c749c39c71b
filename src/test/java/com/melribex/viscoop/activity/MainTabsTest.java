/*
 * Robolectric tests that drive the main screen's tabs against the stub backend that AppDriver
 * starts. Each test opens the driver in try-with-resources so it is closed even when an assertion
 * fails. A test first seeds the backend's State with channels, follows or offline flags, then
 * signs in and launches MainActivity. Loading is asynchronous, so the tests poll with
 * AppDriver.waitUntil until an adapter reaches the expected count. The private helpers at the end
 * read views out of holders (span size, player, volume) or check the intent started last, which
 * keeps each test to its taps and expectations.
 */
package com.melribex.viscoop.activity;

import static com.melribex.viscoop.AppDriver.fragment;
import static com.melribex.viscoop.AppDriver.holderAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.live.SocialPlayerActivity;
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.fragment.live.CommunicationLiveFragment;
import com.melribex.viscoop.fragment.live.GameLiveFragment;
import com.melribex.viscoop.fragment.live.LiveMainFragment;
import com.melribex.viscoop.fragment.ranking.RankingMainFragment;
import com.melribex.viscoop.fragment.search.SearchFragment;
import com.melribex.viscoop.holder.PlayerHolder;
import com.melribex.viscoop.holder.SocialPlayerHolder;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The main screen's tabs (live, ranking, search, profile), each job from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /** Android installs the manifest's providers at the app's start; Robolectric leaves that to the test. */
    @Before
    public void installPicasso() {
        // PicassoProvider captures the application context that Picasso's singleton needs, so it
        // must be registered before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melribex.viscoop.com.squareup.picasso");
    }

    /**
     * The social grid loads 40 items per page: 50 channels give a first page of 40 and a second
     * page of 10, and a third request adds nothing. A refresh replaces the list instead of
     * appending to it, and each tap on a preview's speaker toggles its volume between 0 and 1.
     */
    @Test
    public void socialGridPagesRefreshesAndMutes() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            addChannels(d, "social", 47); // 50 social channels with the data file's three
            d.signIn("sunny");
            MainActivity m = d.launchUntil(MainActivity.class);
            RecyclerView grid = page(m, CommunicationLiveFragment.class);
            // Polls until the first page lands; with 50 live channels a count of exactly 40 shows
            // the page size.
            AppDriver.waitUntil("the first page", () -> grid.getAdapter().getItemCount() == 40);

            // Positions 0 and 17 are player previews spanning two grid columns, and position 1 is
            // a plain one-column cell.
            assertTrue(holderAt(grid, 0) instanceof SocialPlayerHolder);
            assertEquals(2, spanOf(holderAt(grid, 0)));
            assertFalse(holderAt(grid, 1) instanceof SocialPlayerHolder);
            assertEquals(1, spanOf(holderAt(grid, 1)));
            assertTrue(holderAt(grid, 17) instanceof SocialPlayerHolder);
            assertEquals(2, spanOf(holderAt(grid, 17)));

            // A large scroll reaches the end of the list, which asks for the next page: 40 + 10 =
            // 50.
            grid.scrollBy(0, 100000);
            AppDriver.waitUntil("the second page", () -> grid.getAdapter().getItemCount() == 50);
            grid.scrollBy(0, 100000); // past the end: an empty page
            // Gives the empty page's request time to finish before the refresh, so its late answer
            // cannot land on the reloaded list.
            AppDriver.runFor(500);

            // a pull on the swipe layout calls its listener, the page itself
            ((SwipeRefreshLayout.OnRefreshListener) fragment(m, CommunicationLiveFragment.class)).onRefresh();
            // 40 rather than 90: the refresh starts again from the first page and does not append
            // to what was loaded.
            AppDriver.waitUntil("the reloaded first page", () -> grid.getAdapter().getItemCount() == 40);

            // Brings position 0 back on screen so its holder is bound and its player view is
            // attached.
            grid.scrollToPosition(0);
            SocialPlayerHolder preview = (SocialPlayerHolder) holderAt(grid, 0);
            // The preview starts muted; the two taps below show that the speaker toggles the
            // volume both ways.
            assertEquals(0f, volume(preview), 0f);
            preview.speakerImageView.performClick();
            assertEquals(1f, volume(preview), 0f);
            preview.speakerImageView.performClick();
            assertEquals(0f, volume(preview), 0f);
            preview.preparePlayback(); // the player view's retry on the muted player
            // Re-preparing the player keeps it muted, and a single tap still turns the sound on.
            preview.speakerImageView.performClick();
            assertEquals(1f, volume(preview), 0f);
        }
    }

    /**
     * The game tab loads nothing until it is first shown. It holds 8 added channels plus the
     * stub's own game channel, 9 rows in all, with player previews at rows 0 and 8. Selecting a
     * header button turns its text white, and the recommend button moves the pager to page 2.
     */
    @Test
    public void gameTabLoadsWhenFirstShownWithAPreviewEveryEighthRow() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            addChannels(d, "game", 8);
            d.signIn("sunny");
            MainActivity m = d.launchUntil(MainActivity.class);
            RecyclerView list = page(m, GameLiveFragment.class);
            // Half a second of running with no load proves the list waits to be shown instead of
            // loading with the activity.
            AppDriver.runFor(500);
            assertEquals(0, list.getAdapter().getItemCount());

            TextView gameButton = m.findViewById(R.id.gameButton);
            gameButton.performClick();
            // 9 = the 8 channels added above + 1 game channel already in the stub's data.
            AppDriver.waitUntil("the game list", () -> list.getAdapter().getItemCount() == 9);
            assertEquals(m.getColor(R.color.white), gameButton.getCurrentTextColor());
            assertTrue(holderAt(list, 0) instanceof PlayerHolder);
            assertFalse(holderAt(list, 1) instanceof PlayerHolder);
            assertTrue(holderAt(list, 8) instanceof PlayerHolder);

            // The recommend button selects pager page 2; the test waits because the page change is
            // not immediate.
            m.findViewById(R.id.recommendButton).performClick();
            ViewPager pager = m.findViewById(R.id.viewPager);
            AppDriver.waitUntil("the recommend page", () -> pager.getCurrentItem() == 2);
            assertEquals(m.getColor(R.color.white), ((TextView) m.findViewById(R.id.recommendButton)).getCurrentTextColor());
        }
    }

    /**
     * The game button is tapped after create and start but before resume, so the pager has not
     * been laid out yet. Once the lifecycle finishes, the stub's one game channel must still load.
     */
    @Test
    public void gameTabTappedBeforeThePagerIsLaidOutLoadsItsList() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.signIn("sunny");
            // Built by hand rather than with launchUntil so the lifecycle can stop after start and
            // the tap can land in between.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
            main.get().findViewById(R.id.gameButton).performClick();
            // Completes the lifecycle that launchUntil would have run, after the early tap.
            main.postCreate(null).resume().visible();
            AppDriver.waitUntil("the game list", () -> page(main.get(), GameLiveFragment.class).getAdapter().getItemCount() == 1);
        }
    }

    /**
     * An offline channel's tap starts a lookup for its last recording. The activity is destroyed
     * before the answer comes, and the late answer must start no screen.
     */
    @Test
    public void leavingBeforeARecordingLookupAnswersOpensNothing() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // Channel 3 is the stub's one game channel; taking it offline sends its tap down the
            // recording-lookup path.
            d.backend.state().channels.get("3").live = false;
            d.signIn("viewer");
            MainActivity m = d.launchUntil(MainActivity.class);
            m.findViewById(R.id.gameButton).performClick();
            RecyclerView list = page(m, GameLiveFragment.class);
            AppDriver.waitUntil("the game list", () -> list.getAdapter().getItemCount() == 1);
            View row = holderAt(list, 0).itemView;
            row.performClick();
            // Pause, stop and destroy run right after the tap, while the lookup is still pending.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(m);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(m);
            // The row is disabled while the lookup runs and enabled again when the answer is
            // handled, so re-enabling marks the answer's arrival.
            AppDriver.waitUntil("the lookup's answer", row::isEnabled);
            // Null means the late answer started no activity at all.
            assertNull(shadowOf(d.app).getNextStartedActivity());
        }
    }

    /**
     * A live channel's tap opens SocialPlayerActivity for result, with the channel id and the
     * owner's nickname as extras. This holds both in the social grid (channel 2, sunny) and in the
     * game list (channel 3, gamer).
     */
    @Test
    public void tappingALiveChannelOpensThePlayerForResult() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.signIn("viewer");
            MainActivity m = d.launchUntil(MainActivity.class);
            RecyclerView grid = page(m, CommunicationLiveFragment.class);
            AppDriver.waitUntil("the social grid", () -> grid.getAdapter().getItemCount() == 3);
            holderAt(grid, 0).itemView.performClick();
            assertPlayer(d, m, "2", "sunny");

            m.findViewById(R.id.gameButton).performClick();
            RecyclerView list = page(m, GameLiveFragment.class);
            AppDriver.waitUntil("the game list", () -> list.getAdapter().getItemCount() == 1);
            holderAt(list, 0).itemView.performClick();
            assertPlayer(d, m, "3", "gamer");
        }
    }

    /**
     * An offline channel with a recording opens LastVideoPlayerActivity with that recording's uuid
     * and a toast. An offline channel without a recording opens the owner's profile.
     */
    @Test
    public void tappingAnOfflineChannelOpensItsLastRecordingElseItsProfile() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // Both stub channels that have owners with recordings are taken offline, so no tap
            // below can reach the live player.
            d.backend.state().channels.get("2").live = false;
            d.backend.state().channels.get("3").live = false;
            d.signIn("viewer");
            MainActivity m = d.launchUntil(MainActivity.class);
            RecyclerView grid = page(m, CommunicationLiveFragment.class);
            AppDriver.waitUntil("the social grid", () -> grid.getAdapter().getItemCount() == 3);

            holderAt(grid, 0).itemView.performClick(); // sunny: one recording
            assertLastVideo(d, m, "r-2-0001", "2");
            holderAt(grid, 1).itemView.performClick(); // viscoop: none
            // openNext asserts the next started activity is ProfileActivity; the extra carries the
            // owner's user id.
            assertEquals("1", d.openNext(ProfileActivity.class).getIntent().getStringExtra("userId"));

            m.findViewById(R.id.gameButton).performClick();
            RecyclerView list = page(m, GameLiveFragment.class);
            AppDriver.waitUntil("the game list", () -> list.getAdapter().getItemCount() == 1);
            holderAt(list, 0).itemView.performClick();
            assertLastVideo(d, m, "r-3-0001", "3");
        }
    }

    /**
     * Coming back from the player gives the preview a fresh player that is muted again, even
     * though its sound was on before the player opened.
     */
    @Test
    public void backFromAPlayerRestartsTheMutedPreview() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.signIn("viewer");
            MainActivity m = d.launchUntil(MainActivity.class);
            RecyclerView grid = page(m, CommunicationLiveFragment.class);
            AppDriver.waitUntil("the social grid", () -> grid.getAdapter().getItemCount() == 3);
            SocialPlayerHolder preview = (SocialPlayerHolder) holderAt(grid, 0);
            preview.speakerImageView.performClick(); // sound on
            // The player instance is kept so its identity can be compared after returning.
            Object before = playerOf(preview);

            preview.itemView.performClick();
            // Also checks the request code; the intent is needed to deliver the result below.
            Intent player = startedForResult(d, m, SocialPlayerActivity.class);
            // Pause, result, resume is the order Android uses when a started-for-result activity
            // returns, and the preview restarts on that resume.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
            shadowOf(m).receiveResult(player, Activity.RESULT_CANCELED, null);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);

            assertNotNull(playerOf(preview));
            // A different object shows the player was rebuilt, not just resumed.
            assertNotSame(before, playerOf(preview));
            assertEquals(0f, volume(preview), 0f);
            preview.speakerImageView.performClick(); // one tap turns the sound on again
            assertEquals(1f, volume(preview), 0f);
        }
    }

    /**
     * The ranking tab shows chart dates in left, centre and right labels that shift as the pager
     * turns. Each chart lists four users led by viewer, and tapping a chart row opens that user's
     * profile.
     */
    @Test
    public void rankingShowsEachChartDateAndOpensAProfile() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.backend.state().followsOf("2").add("4"); // viewer: most followers, rank 1
            d.signIn("sunny");
            MainActivity m = d.launchUntil(MainActivity.class);
            m.findViewById(R.id.rankingTab).performClick();
            View ranking = fragment(m, RankingMainFragment.class).getView();
            TextView left = ranking.findViewById(R.id.leftText);
            TextView center = ranking.findViewById(R.id.centerText);
            TextView right = ranking.findViewById(R.id.rightText);
            // The date labels are filled asynchronously; the centre is filled first for the first
            // page.
            AppDriver.waitUntil("the chart dates", () -> center.getText().length() > 0);
            // The first page has no earlier date, so its left label is empty.
            assertEquals("", left.getText().toString());
            String first = center.getText().toString();
            String second = right.getText().toString();
            // The first date ends with the resource's suffix, and the right label holds a
            // different, second date.
            assertTrue(first.endsWith(m.getString(R.string.record_activity_date4)) && !second.equals(first));

            ViewPager pager = ranking.findViewById(R.id.viewPager);
            // On page 1 the second date moves to the centre and the first moves to the left.
            pager.setCurrentItem(1);
            AppDriver.waitUntil("the second date", () -> center.getText().toString().equals(second));
            assertEquals(first, left.getText().toString());
            pager.setCurrentItem(0);
            AppDriver.waitUntil("the first date", () -> center.getText().toString().equals(first));

            // Loops over the page views the pager has created as children, not over every date.
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView chart = pager.getChildAt(i).findViewById(R.id.recyclerView);
                AppDriver.waitUntil("a chart", () -> chart.getAdapter().getItemCount() == 4);
                View top = holderAt(chart, 0).itemView;
                assertEquals("viewer", ((TextView) top.findViewById(R.id.nicknameTextView)).getText().toString());
                // 1 follower, from the follow added at the top of this test.
                assertEquals("1", ((TextView) top.findViewById(R.id.followCountTextView)).getText().toString());
                assertEquals("1200", ((TextView) holderAt(chart, 1).itemView.findViewById(R.id.viewersCountTextView)).getText().toString());
            }
            // Row 1 of the first chart belongs to gamer, whose user id is "3".
            holderAt(pager.getChildAt(0).findViewById(R.id.recyclerView), 1).itemView.performClick();
            assertEquals("3", d.openNext(ProfileActivity.class).getIntent().getStringExtra("userId"));
        }
    }

    /**
     * Search opens from the live header and later from the ranking header. An empty query only
     * shows a toast. A query matches sunny's channel title through the keyboard's search action,
     * and the nickname "gamer" through the button regardless of case. Back hides search and
     * restarts the live preview.
     */
    @Test
    public void searchFromBothHeadersListsUsersAndChannels() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.signIn("sunny");
            MainActivity m = d.launchUntil(MainActivity.class);
            RecyclerView grid = page(m, CommunicationLiveFragment.class);
            AppDriver.waitUntil("the social grid", () -> grid.getAdapter().getItemCount() == 3);
            SocialPlayerHolder preview = (SocialPlayerHolder) holderAt(grid, 0);
            // The preview's player before search opens; it is compared after search closes.
            Object stopped = playerOf(preview);
            fragment(m, LiveMainFragment.class).getView().findViewById(R.id.searchButton).performClick();
            SearchFragment search = fragment(m, SearchFragment.class);
            // Search is shown and hidden as a fragment, so visibility is read from isHidden rather
            // than from a new instance.
            AppDriver.waitUntil("search shown", () -> !search.isHidden());
            EditText text = search.getView().findViewById(R.id.searchEditText);
            ImageView go = search.getView().findViewById(R.id.searchButton);
            RecyclerView results = search.getView().findViewById(R.id.recyclerView);

            // With no text, the button gives the search_text1 toast.
            go.performClick();
            assertEquals(m.getString(R.string.search_text1), ShadowToast.getTextOfLatestToast());

            text.setText("수다"); // sunny's channel title
            // Stands in for pressing the keyboard's search key.
            text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            AppDriver.waitUntil("a result", () -> results.getAdapter().getItemCount() == 1);
            assertEquals("sunny", ((TextView) holderAt(results, 0).itemView.findViewById(R.id.nicknameTextView)).getText().toString());
            // Upper case against the stored nickname "gamer" shows that matching ignores case.
            text.setText("GAMER");
            go.performClick();
            // Both count and nickname are checked because the previous result also had one row;
            // waiting on the count alone would pass at once on sunny's row.
            AppDriver.waitUntil("the gamer", () -> results.getAdapter().getItemCount() == 1
                    && ((TextView) holderAt(results, 0).itemView.findViewById(R.id.nicknameTextView)).getText().toString().equals("gamer"));
            holderAt(results, 0).itemView.performClick();
            assertEquals("3", d.openNext(ProfileActivity.class).getIntent().getStringExtra("userId"));

            m.onBackPressed(); // to the live tab, whose preview plays again
            AppDriver.waitUntil("search hidden", search::isHidden);
            // A different object shows the preview built a new player on returning to the live
            // tab.
            assertNotSame(stopped, playerOf(preview));
            m.findViewById(R.id.rankingTab).performClick();
            // The ranking header's search button opens the same SearchFragment instance that was
            // hidden.
            fragment(m, RankingMainFragment.class).getView().findViewById(R.id.searchButton).performClick();
            AppDriver.waitUntil("search shown again", () -> !search.isHidden());
        }
    }

    /**
     * The profile tab shows the signed-in user's nickname, likes, follower and following counts
     * and picture. Each of its first five menu rows opens its own screen with the expected extras.
     */
    @Test
    public void profileTabShowsMeAndOpensEachMenu() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // Users 4 and 3 follow sunny (2 followers), and sunny follows user 3 (1 following).
            d.backend.state().followsOf("4").add("2");
            d.backend.state().followsOf("3").add("2");
            d.backend.state().followsOf("2").add("3");
            d.signIn("sunny");
            MainActivity m = d.launchUntil(MainActivity.class);
            m.findViewById(R.id.profileTab).performClick();
            View profile = fragment(m, com.melribex.viscoop.fragment.profile.ProfileMainFragment.class).getView();
            AppDriver.waitUntil("my profile", () -> ((TextView) profile.findViewById(R.id.nicknameTextView)).getText().toString().equals("sunny"));
            // 25 is the likes count in the stub's data for sunny.
            assertEquals("25", ((TextView) profile.findViewById(R.id.likesCountTextView)).getText().toString());
            assertEquals("2", ((TextView) profile.findViewById(R.id.followerCountTextView)).getText().toString());
            assertEquals("1", ((TextView) profile.findViewById(R.id.followingCountTextView)).getText().toString());
            // The picture arrives asynchronously through the image loader, so the test waits for a
            // drawable.
            AppDriver.waitUntil("my picture", () -> ((ImageView) profile.findViewById(R.id.profileImageView)).getDrawable() != null);

            profile.findViewById(R.id.leftLayout).performClick();
            // The default is true, so false proves the extra was set to false, not just left out.
            assertFalse(d.openNext(com.melribex.viscoop.activity.settings.AccountSettingActivity.class).getIntent().getBooleanExtra("fromSetting", true));
            RecyclerView menu = profile.findViewById(R.id.recyclerView);
            // Class names relative to com.melribex.viscoop.activity, in menu-row order.
            String[] screens = {"seeMore.NoticeListActivity", "shop.ShopMainActivity", "freeHeart.FreeHeartActivity",
                    "privateMessage.PrivateMessageHomeActivity", "seeMore.SeeMoreMainActivity"};
            for (int i = 0; i < screens.length; i++) {
                holderAt(menu, i).itemView.performClick();
                Intent next = d.nextStarted();
                assertEquals("com.melribex.viscoop.activity." + screens[i], next.getComponent().getClassName());
                // Both defaults are true, so the row 1 check fails if either extra is missing or
                // true.
                if (i == 1) assertFalse(next.getBooleanExtra("isManager", true) || next.getBooleanExtra("isPresent", true));
                if (i == 3) assertEquals("2", next.getStringExtra("myID"));
            }
        }
    }

    /**
     * The profile request is held back until the activity is destroyed. The test has no assertion:
     * it passes when the second of running that follows, which delivers the late answer, throws
     * nothing.
     */
    @Test
    public void myProfileArrivingAfterTheScreenHasGoneIsDropped() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.signIn("sunny");
            MainActivity m = d.launchUntil(MainActivity.class);
            RecyclerView grid = page(m, CommunicationLiveFragment.class);
            AppDriver.waitUntil("the social grid", () -> grid.getAdapter().getItemCount() == 3);
            synchronized (d.backend.state()) { // the server answers once the screen is gone
                m.findViewById(R.id.profileTab).performClick();
                // Runs the tap's queued work so the profile request is actually sent before the
                // destroy.
                ShadowLooper.idleMainLooper();
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(m);
            }
            // Lets the held answer arrive and be handled after the screen is gone.
            AppDriver.runFor(1000);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static void addChannels(AppDriver d, String category, int count) {
        State state = d.backend.state();
        for (int i = 0; i < count; i++) {
            State.Channel c = state.channels.get(state.addUser(category + i, category + i + "@x.example", "pw").id);
            c.category = category;
            c.live = true;
        }
    }

    /**
     * The tab's list is the view with id recyclerView inside the given fragment's view.
     */
    private static RecyclerView page(MainActivity m, Class<? extends Fragment> type) {
        return fragment(m, type).getView().findViewById(R.id.recyclerView);
    }

    private static int spanOf(RecyclerView.ViewHolder holder) {
        // The span size comes from the GridLayoutManager's layout params, so this only works on a
        // grid.
        return ((GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).getSpanSize();
    }

    private static Object playerOf(SocialPlayerHolder holder) {
        // Returns whatever player the PlayerView holds, or null if none is attached; used for
        // identity checks.
        return ((PlayerView) holder.itemView.findViewById(R.id.player_view)).getPlayer();
    }

    private static float volume(SocialPlayerHolder holder) {
        // 0 means muted and 1 means full volume.
        return ((SimpleExoPlayer) playerOf(holder)).getVolume();
    }

    /** The activity started last, which must be the given one, started for result 48093. */
    private static Intent startedForResult(AppDriver d, MainActivity m, Class<?> type) throws Exception {
        Intent intent = d.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The request code is read from the shadow's own queue of for-result starts, separate from
        // nextStarted's.
        assertEquals(48093, shadowOf(m).getNextStartedActivityForResult().requestCode);
        return intent;
    }

    /**
     * Checks that a live channel's tap opened the social player for result with the channel id and
     * the nickname.
     */
    private static void assertPlayer(AppDriver d, MainActivity m, String channelId, String nickname) throws Exception {
        Intent started = startedForResult(d, m, SocialPlayerActivity.class);
        assertEquals(channelId, started.getStringExtra("channelId"));
        assertEquals(nickname, started.getStringExtra("nickname"));
    }

    /**
     * isMine defaults to true, so false must be set explicitly; each recording open also shows the
     * channel_text1 toast.
     */
    private static void assertLastVideo(AppDriver d, MainActivity m, String uuid, String userId) throws Exception {
        Intent started = startedForResult(d, m, LastVideoPlayerActivity.class);
        assertEquals(uuid, started.getStringExtra("videoUuid"));
        assertFalse(started.getBooleanExtra("isMine", true));
        assertEquals(userId, started.getStringExtra("userId"));
        assertEquals(m.getString(R.string.channel_text1), ShadowToast.getTextOfLatestToast());
    }
}
