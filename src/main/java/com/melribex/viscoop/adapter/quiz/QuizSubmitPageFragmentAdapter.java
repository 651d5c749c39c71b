/*
 * Supplies a pager with fragments and their tab titles, held in two parallel lists filled in order
 * by addFragment. The methods beyond the pager contract assume the multiple-choice fragment sits
 * at index 0 and the short-answer fragment at index 1. They forward the quiz number, the reset
 * call and the answer lookups to those two fragments by index, so callers must add them first and
 * in that order.
 */
package com.melribex.viscoop.adapter.quiz;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melribex.viscoop.fragment.quiz.MultipleQuestionFragment;
import com.melribex.viscoop.fragment.quiz.SimpleQuestionFragment;
import com.melribex.viscoop.model.quiz.MultipleQuiz;
import com.melribex.viscoop.model.quiz.ShortAnswer;

import java.util.ArrayList;
import java.util.List;

public class QuizSubmitPageFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Index-aligned with mFragmentTitles: addFragment is the only place either list grows, so one
     * index picks a fragment and its title together.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    public QuizSubmitPageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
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

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public String getTitle(int index) {
        return mFragmentTitles.get(index);
    }

    /**
     * Does nothing until both fragments have been added, so with fewer than two the number is
     * dropped rather than sent to one fragment only.
     */
    public void sendQuizNumber(final int quizNumber) {
        if (mFragments.size() >= 2) {
            MultipleQuestionFragment multipleQuestionFragment = (MultipleQuestionFragment) mFragments.get(0);
            multipleQuestionFragment.receiveQuizNumber(quizNumber);
            SimpleQuestionFragment simpleQuestionFragment = (SimpleQuestionFragment) mFragments.get(1);
            simpleQuestionFragment.receiveQuizNumber(quizNumber);
        }
    }

    /**
     * There is no size check here, so this must only be called after addFragment has put the
     * multiple-choice fragment at index 0.
     */
    public MultipleQuiz getMultipleQuizInformation() {
        MultipleQuestionFragment multipleQuestionFragment = (MultipleQuestionFragment) mFragments.get(0);
        return multipleQuestionFragment.getMultipleQuiz();
    }

    /**
     * Expects the short-answer fragment at index 1, the second one added.
     */
    public ShortAnswer getShortAnswerQuizInformation() {
        SimpleQuestionFragment simpleQuestionFragment = (SimpleQuestionFragment) mFragments.get(1);
        return simpleQuestionFragment.getShortAnswer();
    }

    /**
     * Resets both fragments together, under the same two-fragment condition as sendQuizNumber.
     */
    public void initAllData() {
        if (mFragments.size() >= 2) {
            MultipleQuestionFragment multipleQuestionFragment = (MultipleQuestionFragment) mFragments.get(0);
            multipleQuestionFragment.initAllData();
            SimpleQuestionFragment simpleQuestionFragment = (SimpleQuestionFragment) mFragments.get(1);
            simpleQuestionFragment.initAllData();
        }
    }
}
