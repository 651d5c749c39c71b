/*
 * Shows a pager of introduction pages with a next button and a skip button, and keeps their labels
 * in step with the selected page. Page 0 or 1 shows skip and the next label; any later page hides
 * skip and switches the button to its completion label. Next moves forward one page with smooth
 * scrolling until index 2, where it closes the activity; skip closes it from any page.
 */
package com.melribex.viscoop.activity.intro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.intro.IntroduceFragmentPagerAdapter;

public class NewIntroduceActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView skipTextView;
    private TextView nextTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_introduce);

        setupWidgets();

    }

    private void setupWidgets() {
        nextTextView = findViewById(R.id.nextTextView);
        nextTextView.setOnClickListener(this);

        skipTextView = findViewById(R.id.skipTextView);
        skipTextView.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        IntroduceFragmentPagerAdapter introduceFragmentPagerAdapter = new IntroduceFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(introduceFragmentPagerAdapter);
        // Keeps up to three neighbouring pages on each side alive, so paging does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager does not report the initial page through this callback, so the labels
                // on first display come from the layout.
                if (position == 0) {
                    skipTextView.setVisibility(View.VISIBLE);
                    nextTextView.setText("다 음");
                } else if (position == 1) {
                    skipTextView.setVisibility(View.VISIBLE);
                    nextTextView.setText("다 음");
                } else {
                    skipTextView.setVisibility(View.GONE);
                    nextTextView.setText("완 료");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextTextView:
                int pageIndex = viewPager.getCurrentItem();
                // At index 2 the button acts as done and finishes; for example, from index 1 it
                // scrolls to 2, and the next press finishes.
                if (pageIndex != 2) {
                    viewPager.setCurrentItem(pageIndex + 1, true);
                } else {
                    finish();
                }
                break;
            case R.id.skipTextView:
                finish();
                break;
        }
    }
}
