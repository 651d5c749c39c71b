/*
 * Exercises the recorded-video player, a user's profile and one's own saved-video list, each
 * reached after AppDriver's start and sign-in against the stub backend. openPlayer opens
 * LastVideoPlayerActivity with the uuid, owner and isMine extras. row waits until a RecyclerView's
 * adapter holds enough items, then measures and lays the list out by hand so the wanted row has a
 * view holder. Results are read from ExoPlayer's current media item, from text views, and from the
 * backend state's recordings, reports, media and follows.
 */
package com.melribex.viscoop.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.live.SocialPlayerActivity;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.activity.seeMore.MyListActivity;
import com.melribex.viscoop.activity.seeMore.SeeMoreMainActivity;
import com.melribex.viscoop.fragment.profile.ProfileMainFragment;

import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Recorded videos, profiles and saved videos, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RecordedVideosTest {

    /** The player as the live tab's offline-channel tap (issue 8's area) starts it. */
    private static LastVideoPlayerActivity openPlayer(AppDriver d, String nick, String uuid, String owner) throws Exception {
        // Signing in before launch makes MainActivity start with a session, which the player's
        // requests need.
        d.signIn(nick);
        MainActivity main = d.launchUntil(MainActivity.class);
        // isMine false with the owner's userId makes this someone else's recording, which decides
        // what the "more" sheet offers.
        return AppDriver.open(LastVideoPlayerActivity.class, new Intent(main, LastVideoPlayerActivity.class)
                .putExtra("videoUuid", uuid).putExtra("isMine", false).putExtra("userId", owner));
    }

    /** Row pos of a list once it has that many rows, laid out. */
    private static View row(RecyclerView list, int pos) throws Exception {
        // The adapter fills after a backend answer; before it holds pos+1 items there is no row at
        // pos, and findViewHolderForAdapterPosition would return null.
        AppDriver.waitUntil("row " + pos, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        // Robolectric does not lay views out on its own, so the list is sized exactly at 480 by
        // 4000 px. The tall height makes deep positions, such as row 10 of the see-more list,
        // bound too.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String playing(LastVideoPlayerActivity player) {
        PlayerView view = player.findViewById(R.id.playerView);
        // Reads the URI of the current media item, so a switch to another recording shows up here.
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The "more" sheet's list. */
    private static RecyclerView moreSheet(LastVideoPlayerActivity player) {
        player.findViewById(R.id.moreButton).performClick();
        // The sheet is a dialog; the latest dialog is the one the button just opened.
        return ShadowDialog.getLatestDialog().findViewById(R.id.moreRecyclerView);
    }

    @Test
    public void watchRecording() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            // A second recording of owner "2" gives the owner's profile a row 1 to pick. Its lack
            // of views and comments shows later that the player really switched.
            State.Recording older = new State.Recording();
            older.uuid = "r-2-0000";
            older.user = "2";
            older.title = "지난주 수다";
            older.start = "2026-12-08T11:00:00.000Z";
            older.end = "2026-12-08T11:30:00.000Z";
            older.regdate = "2026-12-08T15:31:00.000Z";
            d.backend.state().recordings.add(older);
            LastVideoPlayerActivity player = openPlayer(d, "viewer", "r-2-0001", "2");

            // The media URL is the uuid plus ".mp4", as the later check for "r-2-0000" also shows.
            assertEquals("https://s3.ap-northeast-2.amazonaws.com/media-bucket/r-2-0001.mp4", playing(player));
            // The title comes from a backend call, so the test waits for it before reading the
            // other fields.
            AppDriver.waitUntil("the recording's title", () -> text(player, R.id.recTitleTextView).equals("어제의 수다"));
            assertEquals("sunny", text(player, R.id.nicknameTextView));
            assertEquals("조회 52 · 댓글 2", text(player, R.id.countTextView));
            RecyclerView comments = player.findViewById(R.id.recyclerView);
            assertEquals("재밌게 봤어요", ((TextView) row(comments, 0).findViewById(R.id.msgTextView)).getText().toString());
            assertEquals("gamer", ((TextView) row(comments, 0).findViewById(R.id.nicknameTextView)).getText().toString());

            // A comment's avatar opens its author's profile.
            row(comments, 0).findViewById(R.id.profileImageView).performClick();
            // The avatar starts the profile for a result, with the comment author's id "3".
            assertEquals("3", shadowOf(player).getNextStartedActivityForResult().intent.getStringExtra("userId"));

            // Someone else's recording: the sheet offers the owner's other recordings, no delete.
            RecyclerView sheet = moreSheet(player);
            assertEquals(1, sheet.getAdapter().getItemCount());
            row(sheet, 0).performClick();
            // The profile is started for a result, so the recording picked there can come back to
            // this player.
            ShadowActivity.IntentForResult profileStart = shadowOf(player).getNextStartedActivityForResult();
            assertEquals("2", profileStart.intent.getStringExtra("userId"));

            // The profile lists the owner's recordings (dates in the device's zone); the one
            // picked plays here, in place.
            TimeZone zone = TimeZone.getDefault();
            // Dates are formatted in the default zone. The regdate 15:31 UTC plus Seoul's nine
            // hours is 00:31, so the row shows the next day's date.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
            ProfileActivity profile = AppDriver.open(ProfileActivity.class, profileStart.intent);
            View olderRow = row(profile.findViewById(R.id.recyclerView), 1);
            // The zone is restored right after the row is bound, since its text is already set by
            // then.
            TimeZone.setDefault(zone);
            assertEquals("2026/12/09", ((TextView) olderRow.findViewById(R.id.regDateTextView)).getText().toString());
            olderRow.performClick();
            assertTrue(profile.isFinishing());
            // Robolectric does not pass results between activities on its own, so the profile's
            // result code and intent are handed to the player by hand.
            shadowOf(player).receiveResult(profileStart.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
            assertEquals("https://s3.ap-northeast-2.amazonaws.com/media-bucket/r-2-0000.mp4", playing(player));
            AppDriver.waitUntil("the other recording", () -> text(player, R.id.recTitleTextView).equals("지난주 수다"));
            // The added recording has no views or comments, so both counts read zero.
            assertEquals("조회 0 · 댓글 0", text(player, R.id.countTextView));
        }
    }

    @Test
    public void reportComment() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            shadowOf(d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            LastVideoPlayerActivity player = openPlayer(d, "sunny", "r-2-0001", "2");
            RecyclerView comments = player.findViewById(R.id.recyclerView);

            // Own comment (row 1): no "more"; gamer's comment (row 0): "more" shows the report button.
            assertEquals(View.GONE, row(comments, 1).findViewById(R.id.moreButton).getVisibility());
            View other = row(comments, 0);
            // The report button stays hidden until the row's own "more" button is pressed.
            assertFalse(other.findViewById(R.id.reportButton).isShown());
            other.findViewById(R.id.moreButton).performClick();
            assertEquals(View.VISIBLE, other.findViewById(R.id.reportButton).getVisibility());
            other.findViewById(R.id.reportButton).performClick();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("gamer", ((TextView) dialog.findViewById(R.id.reportNicknameTextView)).getText().toString());
            // Submitting with an empty detail is refused with a toast; the detail text is filled
            // only after that.
            dialog.findViewById(R.id.reportSubmitButton).performClick();
            assertEquals(player.getString(R.string.some_string_91), ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.reportDetailEditText)).setText("광고 댓글");
            dialog.findViewById(R.id.reportSubmitButton).performClick();

            // The success toast comes only after the backend answers.
            AppDriver.waitUntil("the success toast", () -> player.getString(R.string.some_string_79).equals(ShadowToast.getTextOfLatestToast()));
            // The first stored report names the comment's author "3" and the comment "rc-1". The
            // backend's media map holds an entry under the report's own _id.
            Map<String, Object> report = d.backend.state().reports.get(0);
            assertEquals("3", report.get("toUserSuperId"));
            assertEquals("rc-1", report.get("contentId"));
            assertTrue(d.backend.state().media.containsKey(report.get("_id")));
        }
    }

    @Test
    public void userProfile() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.signIn("viewer");
            MainActivity main = d.launchUntil(MainActivity.class);
            // As the ranking and search rows (issue 8's area) open it.
            ProfileActivity profile = AppDriver.open(ProfileActivity.class, new Intent(main, ProfileActivity.class).putExtra("userId", "2"));

            // The profile fills after its request; the follower count starts at "0" for this
            // viewer.
            AppDriver.waitUntil("the profile", () -> text(profile, R.id.nicknameTextView).equals("sunny"));
            assertEquals("소통 방송을 합니다", text(profile, R.id.bioTextView));
            assertEquals("25", text(profile, R.id.likesCountTextView));
            assertEquals("0", text(profile, R.id.followerCountTextView));
            assertEquals(profile.getString(R.string.profile_follow), text(profile, R.id.followButton));

            profile.findViewById(R.id.followButton).performClick();
            // Following raises the count to "1", turns the button into "following", and records
            // user "4" as following "2" in the backend.
            AppDriver.waitUntil("following", () -> text(profile, R.id.followerCountTextView).equals("1"));
            assertEquals(profile.getString(R.string.l3_following), text(profile, R.id.followButton));
            assertTrue(d.backend.state().followsOf("4").contains("2"));

            row(profile.findViewById(R.id.recyclerView), 0).performClick();
            Intent video = d.nextStarted();
            assertEquals(LastVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
            assertEquals("r-2-0001", video.getStringExtra("videoUuid"));
            // The default here is true, so false proves the profile set isMine explicitly.
            assertFalse(video.getBooleanExtra("isMine", true));

            // sunny is live: the live button opens the live player.
            profile.findViewById(R.id.liveButton).performClick();
            Intent live = d.nextStarted();
            assertEquals(SocialPlayerActivity.class.getName(), live.getComponent().getClassName());
            // The live player gets the user's id as its channelId.
            assertEquals("2", live.getStringExtra("channelId"));
            assertEquals("sunny", live.getStringExtra("nickname"));
        }
    }

    @Test
    public void mySavedVideosAndDeleting() throws Exception {
        try (AppDriver d = AppDriver.start()) {
            d.signIn("sunny");
            MainActivity main = d.launchUntil(MainActivity.class);
            main.findViewById(R.id.profileTab).performClick();
            ProfileMainFragment tab = null;
            // The tab's fragment is found by type among the manager's fragments; if several
            // matched, the last one wins.
            for (Object f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ProfileMainFragment) tab = (ProfileMainFragment) f;
            }
            // Positions in the profile menu and the see-more list lead to MyListActivity.
            row(tab.getView().findViewById(R.id.recyclerView), 4).performClick();
            SeeMoreMainActivity more = d.openNext(SeeMoreMainActivity.class);
            row(more.findViewById(R.id.recyclerView), 10).performClick();
            MyListActivity list = d.openNext(MyListActivity.class);

            row(list.findViewById(R.id.recyclerView), 0).performClick();
            LastVideoPlayerActivity player = d.openNext(LastVideoPlayerActivity.class);
            // The default here is false, so true proves the saved list marks the video as one's
            // own.
            assertTrue(player.getIntent().getBooleanExtra("isMine", false));

            // One's own recording: the sheet offers deleting it; then the player closes.
            RecyclerView sheet = moreSheet(player);
            // One's own recording gets a second entry in the sheet, at index 1, which deletes it.
            assertEquals(2, sheet.getAdapter().getItemCount());
            row(sheet, 1).performClick();
            // Deleting goes through the backend first, so the test waits for the player to finish
            // before checking the recording is gone.
            AppDriver.waitUntil("the player to close", player::isFinishing);
            assertTrue(d.backend.state().recordings.stream().noneMatch(r -> r.uuid.equals("r-2-0001")));
        }
    }
}
