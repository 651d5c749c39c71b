/*
 * Shows one user's profile and recordings, and lets the viewer follow, watch live or message that
 * user. onCreate wires the buttons and the list to an API client that has both cookie
 * interceptors. onResume fetches the user info and the recordings each time the screen comes back;
 * the two requests run side by side and either may land first. showProfile alone fills the header
 * and decides which buttons show, and it also sets nickname, which the live and message buttons
 * pass on when tapped.
 */
package com.melribex.viscoop.activity.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.live.SocialPlayerActivity;
import com.melribex.viscoop.activity.privateMessage.MakePrivateMessageActivity;
import com.melribex.viscoop.adapter.profile.RecListAdapter;
import com.melribex.viscoop.model.RecList;
import com.melribex.viscoop.model.User;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ToggleFollow;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A user's profile (extra "userId"): picture, nick, bio, counts, the follow toggle and the user's
 * recordings. Opened from the recorded-video player ("fromLastVideoActivity"), a picked recording
 * goes back to that player instead of opening another.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * userId comes from the intent and never changes; nickname stays null until the first
     * successful user-info response reaches showProfile.
     */
    private String userId, nickname;
    private ViscoopAPI viscoopAPI;
    private TextView followButton, liveButton;
    private RecListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.profile_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userId = getIntent().getStringExtra("userId");
        SharedPreferences sp = getSharedPreferences("viscoop", MODE_PRIVATE);
        // isMine is true only when userId is present and equals the stored "myId", so a missing
        // userId counts as someone else's profile. It is fixed here and handed to the list
        // adapter, while the header buttons are decided later from the server's own "mine" field.
        boolean isMine = userId != null && userId.equals(sp.getString("myId", ""));

        // Both interceptors go on the one client that every viscoopAPI call of this screen uses.
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.addInterceptor(new AddCookiesInterceptor(this));
        b.addInterceptor(new ReceivedCookiesInterceptor(this));
        viscoopAPI = ApiUtils.getViscoopApi(b.build());

        followButton = findViewById(R.id.followButton);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's result value is not inspected: any answer triggers a fresh
                // user-info load, which resets the button text from the server's "following"
                // field.
                new ToggleFollow(viscoopAPI, new ToggleFollow.ToggleListener() {
                    @Override
                    public void toggleResult(int result) {
                        // Reloaded so that the follower count follows the new state too.
                        getUserInfo();
                    }
                }).toggleFollow(userId);
            }
        });
        liveButton = findViewById(R.id.liveButton);
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname passed is the one last set by showProfile, so a tap before that
                // response arrives sends a null "nickname"; the message button below behaves the
                // same way.
                Intent intent = new Intent(ProfileActivity.this, SocialPlayerActivity.class);
                intent.putExtra("channelId", userId);
                intent.putExtra("nickname", nickname);
                startActivity(intent);
            }
        });

        // The new-message screen's "fromProfile" entry: the recipient is this profile's user.
        findViewById(R.id.messageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, MakePrivateMessageActivity.class);
                intent.putExtra("fromProfile", true);
                intent.putExtra("othersID", userId);
                intent.putExtra("othersNick", nickname);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The last flag is true only when the intent carried "fromLastVideoActivity" as true, and
        // false otherwise.
        adapter = new RecListAdapter(this, isMine, userId,
                getIntent().getBooleanExtra("fromLastVideoActivity", false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloaded on every return: the counts, the follow state and the recordings (one may have
     * been deleted in the player).
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
        // The same fixed arguments as in MyListActivity's list request. The list is cleared and
        // refilled only when a body arrives, so a failed request or one without a body leaves the
        // previous rows on screen.
        viscoopAPI.getRecList(userId, "0", "50", "live").enqueue(new Callback<List<RecList>>() {
            @Override
            public void onResponse(Call<List<RecList>> call, Response<List<RecList>> response) {
                if (response.body() != null) {
                    adapter.clear();
                    adapter.addData(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<RecList>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void getUserInfo() {
        // Only a body whose success is 1 updates the screen; any other answer or a network failure
        // leaves the header as it was.
        viscoopAPI.getUserInfo(userId).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() != null && response.body().getSuccess() == 1) {
                    showProfile(response.body());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Fills every header field from one User. The counts are formatted with grouping separators,
     * so 12345 shows as "12,345".
     */
    private void showProfile(User user) {
        nickname = user.getNick();
        RoundedThumb profileThumb = findViewById(R.id.profileImageView);
        // The picture path joins the intent's userId with the picture name the server returned.
        String profileUrl = "https://fd.example/propic/" + userId + "/" + user.getPic();
        Glide.with(this).load(profileUrl).apply(RequestOptions.centerCropTransform()).into(profileThumb);

        ((TextView) findViewById(R.id.nicknameTextView)).setText(nickname);
        ((TextView) findViewById(R.id.bioTextView)).setText(user.getBio());
        ((TextView) findViewById(R.id.likesCountTextView)).setText(String.format(Locale.KOREA, "%,d", user.getLikesCount()));
        ((TextView) findViewById(R.id.followerCountTextView)).setText(String.format(Locale.KOREA, "%,d", user.getFollowerCount()));
        ((TextView) findViewById(R.id.followingCountTextView)).setText(String.format(Locale.KOREA, "%,d", user.getFollowingCount()));

        // One's own profile has no follow or message button.
        followButton.setVisibility(user.getMine() != null && user.getMine() == 1 ? View.GONE : View.VISIBLE);
        // The message button copies the follow button's visibility, so this line must come after
        // the follow button's: both are GONE when getMine() is 1, and VISIBLE otherwise, including
        // when it is null.
        findViewById(R.id.messageButton).setVisibility(followButton.getVisibility());
        // A null or non-1 "following" value shows the follow label.
        followButton.setText(user.getFollowing() != null && user.getFollowing() == 1 ? R.string.l3_following : R.string.profile_follow);
        // The live button shows only when isLive is exactly the string "1"; a null value hides it
        // without an exception because the comparison starts from the literal.
        liveButton.setVisibility("1".equals(user.getIsLive()) ? View.VISIBLE : View.GONE);
    }
}
