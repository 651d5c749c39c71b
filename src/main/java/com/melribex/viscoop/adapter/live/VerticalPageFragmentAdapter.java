/*
 * Holds VerticalInPlayerFragment pages for a pager in insertion order and forwards image requests
 * to the page at a given position. addFragment and clear change the list and print its new size to
 * standard output.
 */
package com.melribex.viscoop.adapter.live;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.fragment.live.VerticalInPlayerFragment;

import java.util.ArrayList;
import java.util.List;

public class VerticalPageFragmentAdapter extends FragmentPagerAdapter {

    private final List<VerticalInPlayerFragment> mFragments = new ArrayList<>();

    public VerticalPageFragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void addFragment(VerticalInPlayerFragment fragment) {
        mFragments.add(fragment);
        System.out.println("asdlkfjsad add Fragment : " + mFragments.size());
    }

    public void clear()
    {
        mFragments.clear();
        System.out.println("asdlkfjsad after clear : " + mFragments.size());
    }

    @NonNull
    @Override
    public VerticalInPlayerFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Prints the position, then asks that page to clear its image; redrawImage instead calls
     * loadImageDelayed on the same page.
     */
    public void clearImageView(int position)
    {
        System.out.println("asdlkfjsad : " + position);
        getItem(position).clearImageView();
    }

    public void redrawImage(int position)
    {
        getItem(position).loadImageDelayed();
    }

}
