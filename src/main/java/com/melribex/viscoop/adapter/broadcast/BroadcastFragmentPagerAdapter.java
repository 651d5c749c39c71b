package com.melribex.viscoop.adapter.broadcast;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.R;
import com.melribex.viscoop.fragment.broadcast.BroadcastSettingFragment;
import com.melribex.viscoop.fragment.broadcast.ChattingFragment;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.SubmitAnswerMultiple;

import java.util.List;

/**
 * Two-tab pager: position 0 is the chat tab and position 1 the broadcast settings tab. The tab
 * count comes from tabTitles, so both arrays must stay in the same order.
 */
public class BroadcastFragmentPagerAdapter extends FragmentPagerAdapter {

    private String tabTitles[];
    private ChattingFragment chattingFragment;
    private BroadcastSettingFragment broadcastSettingFragment;
    private Context context;

    public BroadcastFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.tabTitles = new String[]{context.getString(R.string.last_video_text6), context.getString(R.string.broadcast_fragment_adapter)};
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Each fragment is created once and cached, so the forwarding methods below reach
                // the instance this adapter handed out (or, after a recreate, the one
                // instantiateItem found restored).
                if (chattingFragment == null) {
                    chattingFragment = new ChattingFragment();
                }
                fragment = chattingFragment;
                break;
            case 1:
                if (broadcastSettingFragment == null) {
                    broadcastSettingFragment = new BroadcastSettingFragment();
                }
                fragment = broadcastSettingFragment;
        }
        // Any position other than 0 or 1 yields null.
        return fragment;
    }

    /**
     * A recreated activity's fragment manager restores the tabs without getItem, so the chat
     * fragment is taken from here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (position == 0) chattingFragment = (ChattingFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * This does nothing until the chat fragment is created or restored.
     */
    public void sendQuizData(Quiz quiz) {
        if (chattingFragment != null) {
            chattingFragment.receiveQuizData(quiz);
        }
    }

    /**
     * Returns 0 before the chat fragment exists.
     */
    public int getMemberSize() {
        if (chattingFragment != null) {
            return chattingFragment.getMemberSize();
        } else {
            return 0;
        }
    }

    public void giveReward(int coinAmount, List<SubmitAnswerMultiple> answerList) {
        if (chattingFragment != null) {
            chattingFragment.giveRewardToWinner(coinAmount, answerList);
        }
    }

}
