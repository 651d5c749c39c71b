package com.melribex.viscoop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;
import com.melribex.viscoop.fragment.broadcast.ChattingFragment;
import com.melribex.viscoop.service.CastingService;

/**
 * The broadcaster's dashboard, shown instead of sign-in while the screen cast runs: publishing on
 * and off, the end of the broadcast, and the chat of the own channel with its viewers. It drives
 * the cast through ScreenCaptureActivity, which holds the service's binder.
 */
public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.dashboard_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.chatContainer, new ChattingFragment()).commit();
        }

        findViewById(R.id.startStreamButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScreenCaptureActivity.instance != null) ScreenCaptureActivity.instance.startStream();
            }
        });
        findViewById(R.id.stopStreamButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScreenCaptureActivity.instance != null) ScreenCaptureActivity.instance.stopCastingService();
            }
        });
        // The end of the broadcast: publishing stops and the service ends (it then opens the report).
        findViewById(R.id.endButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScreenCaptureActivity.instance != null) {
                    ScreenCaptureActivity.instance.stopCastingService();
                    ScreenCaptureActivity.instance.exitForeground();
                }
                stopService(new Intent(DashboardActivity.this, CastingService.class));
                finish();
            }
        });
    }
}
