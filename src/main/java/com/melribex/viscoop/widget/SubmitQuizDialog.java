package com.melribex.viscoop.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.BroadcastActivity;
import com.melribex.viscoop.adapter.quiz.QuizSubmitPageFragmentAdapter;
import com.melribex.viscoop.fragment.quiz.MultipleQuestionFragment;
import com.melribex.viscoop.fragment.quiz.SimpleQuestionFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The fragments are added through the activity's fragment manager, so the activity must still be
 * alive when the dialog is shown.
 */
public class SubmitQuizDialog extends Dialog {

    private BroadcastActivity activity;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MultipleQuestionFragment multipleQuestionFragment;
    private SimpleQuestionFragment simpleQuestionFragment;

    public SubmitQuizDialog(Context context, BroadcastActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 다이얼로그 뒤 배경을 어둡게 설정
        WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams();
        // dimAmount 0.8 takes effect only because FLAG_DIM_BEHIND is set.
        windowManager.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowManager.dimAmount = 0.8f;
        getWindow().setAttributes(windowManager);
        // The layout must be set before setupWidgets, or findViewById finds nothing.
        setContentView(R.layout.dialog_submit_quiz);

        setupWidgets();
    }

    private void setupWidgets() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        QuizSubmitPageFragmentAdapter adapter = new QuizSubmitPageFragmentAdapter(activity.getSupportFragmentManager());

        // The null checks reuse the existing fragments if setupViewPager runs again on this
        // instance.
        if (multipleQuestionFragment == null)
            multipleQuestionFragment = new MultipleQuestionFragment();
        if (simpleQuestionFragment == null)
            simpleQuestionFragment = new SimpleQuestionFragment();

        // setupWithViewPager takes the tab titles from these labels in the order they are added;
        // the first becomes tab 0.
        adapter.addFragment(multipleQuestionFragment, "객관식");
        adapter.addFragment(simpleQuestionFragment, "주관식");

        viewPager.setAdapter(adapter);
    }
}
