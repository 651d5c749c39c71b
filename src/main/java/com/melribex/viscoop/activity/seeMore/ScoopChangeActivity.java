/*
 * Hosts the scoop-exchange tabs. The pager adapter supplies both the fragments and, through
 * setupWithViewPager, the tab titles, so adding or reordering a tab is done in
 * ScoopFragmentPagerAdapter.
 */
package com.melribex.viscoop.activity.seeMore;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.seeMore.ScoopFragmentPagerAdapter;

/**
 * Scoop exchange: exchange, temperature exchange, history and account verification tabs.
 */
public class ScoopChangeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.see_more_text19);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The pager adapter is given the application context rather than this activity.
        viewPager.setAdapter(new ScoopFragmentPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
