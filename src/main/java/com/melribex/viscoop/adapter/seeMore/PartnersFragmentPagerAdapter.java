/*
 * Supplies two fixed tabs, each pairing a newly created fragment with a localized title. getItem
 * and getPageTitle share positions 0 and 1, and getCount bounds what the pager requests.
 */
package com.melribex.viscoop.adapter.seeMore;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.R;
import com.melribex.viscoop.fragment.seeMore.PartnersFirstFragment;
import com.melribex.viscoop.fragment.seeMore.PartnersSecondFragment;

public class PartnersFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context context;


    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[]{"파트너 신청", "환전"};

    // Adapter gets the manager insert or remove fragment from activity
    public PartnersFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Resource strings replace the inline titles; indices 0 and 1 must stay in step with the
        // cases in getItem.
        tabTitles = new String[]{context.getString(R.string.partners_text3), context.getString(R.string.partners_text4)};

    }

    // order and creation of fragments that have to be presented in this List
    @Override
    public Fragment getItem(int position) {

        // Any position beyond the two cases returns null; getCount keeps the pager within 0 and 1.
        switch (position) {
            case 0:
                return new PartnersFirstFragment();
            case 1:
                return new PartnersSecondFragment();
            default:
                return null;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
