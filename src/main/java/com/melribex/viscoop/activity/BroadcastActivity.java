package com.melribex.viscoop.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.broadcast.BroadcastFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The broadcaster's screen: the chat and broadcast settings tabs. ChooseAppActivity leaves the
 * chosen app here, and caches the scanned game packages in installedGameArray.
 */
public class BroadcastActivity extends AppCompatActivity {

    public static BroadcastActivity instance;

    public ArrayList<String> installedGameArray;
    public Drawable selectedAppIcon;
    public String selectedAppName;
    public String selectedAppPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        instance = this;
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.broadcast_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new BroadcastFragmentPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
