package com.melribex.viscoop.activity.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melribex.viscoop.R;

/**
 * The player of a recorded broadcast (extras "videoUuid", "isMine", "userId") with its comments.
 */
public class LastVideoPlayerActivity extends AppCompatActivity {

    private static final int STORAGE_PERMISSION_CODE = 7291;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.last_video_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The comment list asks for storage access before it saves a screenshot of a comment.
     */
    public void checkPermissionFromAdapter() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }
}
