/*
 * Sets up a titled screen whose back button finishes the activity, with a tab strip placed over a
 * pager whose pages come from ManagerFragmentPagerAdapter.
 */
package com.melribex.viscoop.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.settings.ManagerFragmentPagerAdapter;

/**
 * Chat manager settings: my managers and the channels I manage.
 */
public class ManagerSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.see_more_text24);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The pager adapter gets the support fragment manager, so its pages live as fragments of
        // this activity. It is given the application context rather than the activity.
        viewPager.setAdapter(new ManagerFragmentPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // This runs after the adapter is set, because the tabs are built from the adapter's page
        // count and titles; the tabs then follow swipes on the pager.
        tabLayout.setupWithViewPager(viewPager);
    }
}
