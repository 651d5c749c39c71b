/*
 * Shows a free-heart screen with a back button and tabs driven by FreeHeartFragmentPagerAdapter.
 */
package com.melribex.viscoop.activity.freeHeart;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.freeHeart.FreeHeartFragmentPagerAdapter;

/**
 * Free hearts: the offer-wall and history tabs.
 */
public class FreeHeartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.tnk_text1);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter gets the application context, not this activity.
        viewPager.setAdapter(new FreeHeartFragmentPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The tab titles come from the adapter, and swiping and tapping stay in sync.
        tabLayout.setupWithViewPager(viewPager);
    }
}
