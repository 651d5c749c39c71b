/*
 * Supplies the two tabs of the follow management screen: position 0 builds a
 * FollowerManageFragment and position 1 a FollowingManageFragment. Each tab takes its title from
 * the fixed tabTitles array at the same index.
 */
package com.melribex.viscoop.adapter.follow;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.fragment.follow.FollowerManageFragment;
import com.melribex.viscoop.fragment.follow.FollowingManageFragment;

public class FollowManagePagerAdapter extends FragmentPagerAdapter {

    private String tabTitles[];
    private Context context;

    public FollowManagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        tabTitles = new String[]{"팔로워 관리","팔로잉 관리"};
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FollowerManageFragment();

            case 1:
                return new FollowingManageFragment();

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
        // Fixed at two, which matches getItem's cases and the length of tabTitles, so the pager
        // never asks for getItem's null default or a title index out of range.
        return 2;
    }
}
