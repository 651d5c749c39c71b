/*
 * Feeds a pager with PlayerInMainFragment pages kept in a list in the order they were added, and
 * forwards play and pause requests to the page at a given position. getItem and getCount read that
 * list directly, and clear and addFragment only change the list.
 */
package com.melribex.viscoop.adapter.live;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.fragment.live.PlayerInMainFragment;

import java.util.ArrayList;
import java.util.List;

public class PlayerFragmentAdapter extends FragmentPagerAdapter {

    private final List<PlayerInMainFragment> mFragments = new ArrayList<>();

    public PlayerFragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void clear()
    {
        mFragments.clear();
    }

    public void addFragment(PlayerInMainFragment fragment) {
        mFragments.add(fragment);
    }

    @NonNull
    @Override
    public PlayerInMainFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Each control method passes the same position on to the fragment, so the page receives its
     * own index.
     */
    public void pausePlayer(int position)
    {
        getItem(position).pauseVideo(position);
    }

    public void playPlayer(int position)
    {
        getItem(position).playVideo(position);
    }

    public void playAtTheFirstTime(int position)
    {
        getItem(position).playAtTheFirstTime(position);
    }
}
