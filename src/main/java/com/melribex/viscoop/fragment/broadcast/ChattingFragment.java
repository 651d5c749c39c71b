package com.melribex.viscoop.fragment.broadcast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.SubmitAnswerMultiple;

import java.util.List;

/**
 * The chat tab of BroadcastActivity. It shows its title; the broadcaster's chat room (quizzes,
 * members, rewards) is not joined yet, so it has no members.
 */
public class ChattingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(R.string.last_video_text6);
        return view;
    }

    public void receiveQuizData(Quiz quiz) {
    }

    public int getMemberSize() {
        return 0;
    }

    public void giveRewardToWinner(int coinAmount, List<SubmitAnswerMultiple> answerList) {
    }
}
