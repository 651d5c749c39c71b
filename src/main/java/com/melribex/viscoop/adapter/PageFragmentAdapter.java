/*
 * Backs a pager with two parallel lists that addFragment fills, so a page's fragment and its title
 * share one index.
 */
package com.melribex.viscoop.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over fragments in the order they were added, each with its title.
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    public PageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        // Both lists grow together, which keeps them the same length. Nothing notifies the pager
        // here, so every page has to be added before the adapter is attached.
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Index 1 gives the title passed with the second fragment that was added.
        return mFragmentTitles.get(position);
    }
}
