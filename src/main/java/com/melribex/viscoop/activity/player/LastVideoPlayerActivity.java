/*
 * Plays a recorded broadcast in ExoPlayer and shows its title, counts, owner and comments. play is
 * the single entry point, used for the launching intent and again for a recording picked in a
 * profile. It resets the current video's fields and the comment list, then loads the recording's
 * details in the background. The bottom-sheet menu opens the owner's profile and, for the owner,
 * offers deletion. The player is built in onCreate, paused in onPause and released in onDestroy.
 * Comment screenshots wait until storage permission is granted.
 */
package com.melribex.viscoop.activity.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melribex.viscoop.Constant;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.adapter.dialog.LastVideoBottomDialogAdapter;
import com.melribex.viscoop.adapter.player.LastVideoReplyAdapter;
import com.melribex.viscoop.model.More;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.model.RecList;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The player of a recorded broadcast (extras "videoUuid", "isMine", "userId") with its comments.
 * A profile opened from here lists its recordings in RecListAdapter's fromLastVideoActivity mode,
 * and the one picked there comes back to play in this screen.
 */
public class LastVideoPlayerActivity extends AppCompatActivity {

    /**
     * Request codes that separate the permission callback from the profile result.
     */
    private static final int STORAGE_PERMISSION_CODE = 7291;
    private static final int PROFILE_REQUEST_CODE = 7292;

    /**
     * Replaced on every call to play, so the menu, deletion and owner tap always act on the
     * recording now playing.
     */
    private String videoUuid, userId;
    /**
     * Read only when the menu is built, which decides whether the delete entry appears.
     */
    private boolean isMine;

    private ViscoopAPI viscoopAPI;
    private SimpleExoPlayer player;
    private LastVideoReplyAdapter replyAdapter;
    private TextView recTitleTextView, nicknameTextView, countTextView;
    private RoundedThumb profileImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_video_player);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.last_video_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.addInterceptor(new AddCookiesInterceptor(this));
        b.addInterceptor(new ReceivedCookiesInterceptor(this));
        viscoopAPI = ApiUtils.getViscoopApi(b.build());

        recTitleTextView = findViewById(R.id.recTitleTextView);
        nicknameTextView = findViewById(R.id.nicknameTextView);
        countTextView = findViewById(R.id.countTextView);
        profileImageView = findViewById(R.id.profileImageView);

        // The player outlives each video; play swaps its media item instead of building a new
        // player.
        player = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.playerView)).setPlayer(player);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        replyAdapter = new LastVideoReplyAdapter(this, this, new LastVideoReplyAdapter.UserClick() {
            @Override
            public void userClick(String id) {
                openProfile(id);
            }
        });
        recyclerView.setAdapter(replyAdapter);

        findViewById(R.id.ownerLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(userId);
            }
        });
        findViewById(R.id.moreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });

        // The launching intent's extras give the first video.
        play(getIntent());
    }

    /**
     * Plays the recording the intent names (the caller's extras, or a pick from a profile).
     */
    private void play(Intent intent) {
        // Missing extras give null strings and isMine false.
        videoUuid = intent.getStringExtra("videoUuid");
        isMine = intent.getBooleanExtra("isMine", false);
        userId = intent.getStringExtra("userId");

        // The stream address is a fixed storage prefix plus the uuid and ".mp4", so no server
        // lookup is needed before playback starts.
        player.setMediaItem(MediaItem.fromUri("https://s3.ap-northeast-2.amazonaws.com/media-bucket/" + videoUuid + ".mp4"));
        player.prepare();
        player.setPlayWhenReady(true);

        // Clears the previous recording's comments before the new details arrive, so the two lists
        // don't mix.
        replyAdapter.clear();
        viscoopAPI.getRecInformation(videoUuid).enqueue(new Callback<List<RecList>>() {
            @Override
            public void onResponse(Call<List<RecList>> call, Response<List<RecList>> response) {
                // Only the first element is shown. A null or empty body, or a failure, leaves the
                // title, counts and owner from any earlier recording on screen.
                if (response.body() != null && !response.body().isEmpty()) {
                    showRecording(response.body().get(0));
                }
            }

            @Override
            public void onFailure(Call<List<RecList>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void showRecording(RecList rec) {
        recTitleTextView.setText(rec.getTitle());
        // A null list or a null foot both count as 0. For example, foot 12 with 3 comments formats
        // rec_counts with 12 and 3.
        int comments = rec.getComments() == null ? 0 : rec.getComments().size();
        int foot = rec.getFoot() == null ? 0 : rec.getFoot();
        countTextView.setText(getString(R.string.rec_counts, foot, comments));
        // Without a user, the nick and picture are left as they were.
        if (rec.getUser() != null) {
            nicknameTextView.setText(rec.getUser().getNick());
            // The thumbnail address is built from the recording's superid and the user's picture
            // name, asking for the thumbnail size.
            String url = "https://fd.app.example/propic/" + rec.getSuperid() + "/" + rec.getUser().getPic() + "?thumbnail=true";
            Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).into(profileImageView);
        }
        // Comments are added only when there is at least one.
        if (comments > 0) {
            replyAdapter.addData(rec.getComments());
        }
    }

    private void openProfile(String id) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("userId", id);
        // Asks the profile to list recordings in the pick-a-video mode, whose result comes back to
        // onActivityResult.
        intent.putExtra("fromLastVideoActivity", true);
        startActivityForResult(intent, PROFILE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data plays a new video; backing out of the profile keeps the current
        // one.
        if (requestCode == PROFILE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The result intent carries the same extras that play reads from the launching intent.
            play(data);
        }
    }

    private void showMoreDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_last_video_more);
        RecyclerView recyclerView = dialog.findViewById(R.id.moreRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LastVideoBottomDialogAdapter adapter = new LastVideoBottomDialogAdapter(this, new LastVideoBottomDialogAdapter.ItemClick() {
            @Override
            public void itemClick(String type) {
                dialog.dismiss();
                // These strings match the keys given to the More entries built below; any other
                // key does nothing.
                switch (type) {
                    case "list":
                        openProfile(userId);
                        break;
                    case "delete":
                        deleteVideo();
                        break;
                }
            }
        });
        List<More> moreList = new ArrayList<>();
        moreList.add(new More(R.drawable.gray_video, getString(R.string.rec_more_list), "list"));
        // Only the owner may delete a recording.
        if (isMine) {
            moreList.add(new More(R.drawable.rec_delete, getString(R.string.rec_more_delete), "delete"));
        }
        adapter.addData(moreList);
        recyclerView.setAdapter(adapter);
        dialog.show();
    }

    private void deleteVideo() {
        // Success is a body whose success value is 1, and it closes the screen. Any other answer
        // or a failure leaves the screen open.
        viscoopAPI.deleteLastVideo(Constant.BASE_URL + "/s/reclist/delete/" + videoUuid).enqueue(new Callback<OnlySuccess>() {
            @Override
            public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {
                if (response.body() != null && response.body().getSuccess() == 1) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<OnlySuccess> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses without releasing, so the loaded media is kept until onDestroy.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's resources; the player must not be used after this.
        player.release();
    }

    /**
     * The comment list asks for storage access before it saves a screenshot of a comment.
     */
    public void checkPermissionFromAdapter() {
        // When permission is missing, the screenshot waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        } else {
            replyAdapter.takeScreenshot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as denied and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                replyAdapter.takeScreenshot();
            } else {
                Toast.makeText(this, getString(R.string.rec_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
