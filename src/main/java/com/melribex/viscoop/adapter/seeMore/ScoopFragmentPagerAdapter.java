/*
 * Supplies four fixed tabs with localized titles and creates a fresh fragment for each position
 * the pager requests. Titles and fragments are matched only by array index and switch case.
 * Reordering one without the other would put the wrong title on a tab.
 */
package com.melribex.viscoop.adapter.seeMore;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.R;
import com.melribex.viscoop.fragment.seeMore.ScoopFirstFragment;
import com.melribex.viscoop.fragment.seeMore.ScoopFourthFragment;
import com.melribex.viscoop.fragment.seeMore.ScoopSecondFragment;
import com.melribex.viscoop.fragment.seeMore.ScoopThirdFragment;

public class ScoopFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context context;


    final int PAGE_COUNT = 4;
    private String tabTitles[] = new String[]{"스쿱 교환", "온도 교환", "교환 내역", "계정 인증"};

    // Adapter gets the manager insert or remove fragment from activity
    public ScoopFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Index order sets tab order: title i belongs to whatever getItem returns for case i.
        tabTitles = new String[]{context.getString(R.string.see_more_text2), context.getString(R.string.see_more_text3), context.getString(R.string.see_more_text4), context.getString(R.string.see_more_text5)};

    }

    // order and creation of fragments that have to be presented in this List
    @Override
    public Fragment getItem(int position) {

        // The fragment classes are not in numeric order. Position 1 shows ScoopFourthFragment, and
        // the Second and Third fragments move to positions 2 and 3.
        switch (position) {
            case 0:
                return new ScoopFirstFragment();
            case 1:
                return new ScoopFourthFragment();
            case 2:
                return new ScoopSecondFragment();
            case 3:
                return new ScoopThirdFragment();
            default:
                return null;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 to 3 are all covered by the array the constructor filled.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
