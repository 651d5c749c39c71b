/*
 * Gives a three-page introduction pager, creating the matching fragment afresh whenever the pager
 * requests a page it lacks.
 */
package com.melribex.viscoop.adapter.intro;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.fragment.intro.IntroFirstFragment;
import com.melribex.viscoop.fragment.intro.IntroSecondFragment;
import com.melribex.viscoop.fragment.intro.IntroThirdFragment;

/**
 * The three pages of the app introduction.
 */
public class IntroduceFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public IntroduceFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The default branch serves position 2; getCount never lets the pager ask for more.
        switch (position) {
            case 0:
                return new IntroFirstFragment();
            case 1:
                return new IntroSecondFragment();
            default:
                return new IntroThirdFragment();
        }
    }

    @Override
    public int getCount() {
        // Matches the three branches of getItem; changing one means changing the other.
        return 3;
    }
}
