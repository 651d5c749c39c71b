/*
 * Builds a fixed two-page fragment pager: page 0 creates a FreeHeartFirstFragment and page 1 a
 * FreeHeartSecondFragment, and each tab title comes from a string array filled from resources when
 * the adapter is constructed.
 */
package com.melribex.viscoop.adapter.freeHeart;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.R;
import com.melribex.viscoop.fragment.freeHeart.FreeHeartFirstFragment;
import com.melribex.viscoop.fragment.freeHeart.FreeHeartSecondFragment;

public class FreeHeartFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match both the length of tabTitles and the cases in getItem, because the pager asks
     * only for positions below this count.
     */
    final int PAGE_COUNT = 2;
    private Context context;
    private String [] tabTitles;

    public FreeHeartFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Titles are looked up once here, so a later change to the resources' locale is not seen
        // until a new adapter is built.
        this.tabTitles = new String[] {context.getString(R.string.tnk_text1), context.getString(R.string.tnk_text4)};
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FreeHeartFirstFragment();
            case 1:
                return new FreeHeartSecondFragment();
            default:
                return null;
        }
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
