/*
 * Dialog with two tabbed forms, multiple choice and short answer, held in a ViewPager whose
 * fragments are managed by the BroadcastActivity's fragment manager. On submit it reads the form
 * on the shown tab through the adapter, builds a Quiz and passes it to activity.submitQuiz, or
 * shows a toast when that form is incomplete. The adapter is created only in setupViewPager, which
 * runs from onCreate, so setQuizNumber and clear need the dialog to have been created first. Until
 * then the adapter is null.
 */
package com.melribex.viscoop.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.BroadcastActivity;
import com.melribex.viscoop.adapter.quiz.QuizSubmitPageFragmentAdapter;
import com.melribex.viscoop.fragment.quiz.MultipleQuestionFragment;
import com.melribex.viscoop.fragment.quiz.SimpleQuestionFragment;
import com.melribex.viscoop.model.quiz.MultipleQuiz;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.ShortAnswer;
import com.google.android.material.tabs.TabLayout;

public class SubmitQuizDialog extends Dialog {

    /**
     * Supplies the fragment manager for the pages and receives the finished quiz.
     */
    private BroadcastActivity activity;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MultipleQuestionFragment multipleQuestionFragment;
    private SimpleQuestionFragment simpleQuestionFragment;
    private QuizSubmitPageFragmentAdapter adapter;

    public SubmitQuizDialog(Context context, BroadcastActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 다이얼로그 뒤 배경을 어둡게 설정
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        // The content view must be set before setupWidgets so that its findViewById calls find
        // this layout's views.
        setContentView(R.layout.dialog_submit_quiz);

        setupWidgets();
    }

    private void setupWidgets() {
        tabLayout = findViewById(R.id.tabLayout);
        // The pages are found through the activity (BroadcastActivity.findViewById), so this pager
        // has an id of its own.
        viewPager = findViewById(R.id.quizViewPager);
        // The pager has no adapter yet at this point, and the tabs are filled from the adapter's
        // titles once setupViewPager sets it.
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(viewPager);

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Quiz quiz = makeQuiz();
                // Null means the shown form is incomplete, so nothing is submitted.
                if (quiz == null) {
                    Toast.makeText(getContext(), R.string.broadcast_quiz_incomplete, Toast.LENGTH_SHORT).show();
                } else {
                    activity.submitQuiz(quiz);
                }
            }
        });
    }

    /**
     * The quiz of the shown tab (quizType 0 multiple choice, 1 short answer), or null when its form
     * is incomplete.
     */
    private Quiz makeQuiz() {
        Quiz quiz = new Quiz();
        // Only the tab on screen is read, and page 0 is the multiple-choice form because it is
        // added first in setupViewPager.
        if (viewPager.getCurrentItem() == 0) {
            MultipleQuiz multiple = adapter.getMultipleQuizInformation();
            if (!multiple.getComplete()) return null;
            quiz.setQuizType(0);
            quiz.setContent(multiple.getContent());
            // The form keeps the reward as a string, so "10" becomes 10, and a non-integer value
            // makes parseInt throw NumberFormatException.
            quiz.setReward(Integer.parseInt(multiple.getReward()));
            quiz.setAnswerOne(multiple.getOneAnswer());
            quiz.setAnswerTwo(multiple.getTwoAnswer());
            quiz.setAnswerThree(multiple.getThreeAnswer());
            quiz.setAnswerFour(multiple.getFourAnswer());
            quiz.setMultipleChoiceCorrectAnswer(multiple.getCorrectAnswerNumber());
        } else {
            ShortAnswer shortAnswer = adapter.getShortAnswerQuizInformation();
            if (!shortAnswer.getComplete()) return null;
            quiz.setQuizType(1);
            quiz.setContent(shortAnswer.getContent());
            quiz.setReward(Integer.parseInt(shortAnswer.getReward()));
            quiz.setShortAnswerCorrectAnswer(shortAnswer.getCorrectAnswer());
        }
        return quiz;
    }

    /** Shows the number of the next quiz on both forms. */
    public void setQuizNumber(int quizNumber) {
        adapter.sendQuizNumber(quizNumber);
    }

    /** Clears both forms for the next quiz. */
    public void clear() {
        adapter.initAllData();
    }

    private void setupViewPager(ViewPager viewPager) {
        // A new adapter is made on each call, while fragments already stored in the fields are
        // reused, so a repeated setup keeps the same form instances.
        adapter = new QuizSubmitPageFragmentAdapter(activity.getSupportFragmentManager());

        if (multipleQuestionFragment == null)
            multipleQuestionFragment = new MultipleQuestionFragment();
        if (simpleQuestionFragment == null)
            simpleQuestionFragment = new SimpleQuestionFragment();

        // The order sets the page indexes that makeQuiz relies on: multiple choice is page 0 and
        // short answer is page 1. The strings are the tab titles.
        adapter.addFragment(multipleQuestionFragment, "객관식");
        adapter.addFragment(simpleQuestionFragment, "주관식");

        viewPager.setAdapter(adapter);
    }
}
