/*
 * Supplies four fixed tabs, each pairing a newly created fragment with a title from string
 * resources. getItem and getPageTitle use the same positions 0 to 3, so titles line up with
 * fragments only by index. getCount fixes the range of positions the pager asks for.
 */
package com.melribex.viscoop.adapter.seeMore;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.R;
import com.melribex.viscoop.fragment.seeMore.MyItemFirstFragment;
import com.melribex.viscoop.fragment.seeMore.MyItemFourthFragment;
import com.melribex.viscoop.fragment.seeMore.MyItemThirdFragment;
import com.melribex.viscoop.fragment.seeMore.MyitemSecondFragment;

public class MyItemFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context context;


    final int PAGE_COUNT = 4;
    private String tabTitles[] = new String[]{"내 아이템", "사용내역", "선물내역", "후원내역"};

    // Adapter gets the manager insert or remove fragment from activity
    public MyItemFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Resource strings replace the inline titles so the tabs follow the device language; their
        // order must match the cases in getItem.
        tabTitles = new String[]{context.getString(R.string.shop_text3), context.getString(R.string.shop_text4), context.getString(R.string.shop_text5), context.getString(R.string.shop_text6)};

    }

    // order and creation of fragments that have to be presented in this List
    @Override
    public Fragment getItem(int position) {

        // A new fragment is built for each requested position; positions outside 0 to 3 fall to
        // default, and getCount keeps the pager within that range.
        switch (position) {
            case 0:
                return new MyItemFirstFragment();
            case 1:
                return new MyitemSecondFragment();
            case 2:
                return new MyItemThirdFragment();
            case 3:
                return new MyItemFourthFragment();
            default:
                return null;
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the same array the constructor filled, so any position from 0 to 3 has a title.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
