/*
 * Supplies a fixed three-page pager. A new fragment is created each time the pager asks for a page
 * it does not hold yet.
 */
package com.melribex.viscoop.adapter.intro;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.fragment.intro.SexChooseFragment;
import com.melribex.viscoop.fragment.intro.AgeChooseFragment;
import com.melribex.viscoop.fragment.intro.FavoriteChooseFragment;

/**
 * The three sign-up intro steps: sex, birth date, then favourite categories (IntroActivity's last page, index 2).
 */
public class IntroFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public IntroFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2 falls to the default branch and gets the favourite step. Any higher position
        // would too, but getCount keeps positions below 3.
        switch (position) {
            case 0:
                return new SexChooseFragment();
            case 1:
                return new AgeChooseFragment();
            default:
                return new FavoriteChooseFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the switch: three pages, for positions 0, 1 and 2.
        return 3;
    }
}
