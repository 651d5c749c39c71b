/*
 * Supplies a two-page tab pager. Position 0 creates a MyManagerFragment and position 1 a
 * MyManagingFragment, and each tab takes its title from a string resource resolved once in the
 * constructor. getCount fixes the range to 0 and 1, so getItem and getPageTitle are asked only for
 * those positions.
 */
package com.melribex.viscoop.adapter.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.R;
import com.melribex.viscoop.fragment.settings.manager.MyManagerFragment;
import com.melribex.viscoop.fragment.settings.manager.MyManagingFragment;

public class ManagerFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] tabTitles;

    private Context context;


    public ManagerFragmentPagerAdapter(@NonNull FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
        // Titles are indexed by position, so their order must match the cases in getItem.
        tabTitles = new String[] {
                context.getString(R.string.see_more_text13),
                context.getString(R.string.see_more_text14)
        };
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyManagerFragment();
            case 1:
                return new MyManagingFragment();
        }
        // Reached only for a position other than 0 or 1, which getCount rules out.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }
}
