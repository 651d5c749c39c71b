/*
 * Builds one short-answer quiz question from a question text, a heart reward and a single correct
 * answer. The quiz number is stored by receiveQuizNumber and shown in the title once the views
 * exist. getShortAnswer validates the three fields and returns a ShortAnswer marked complete or
 * not, and initAllData empties them.
 */
package com.melribex.viscoop.fragment.quiz;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.quiz.ShortAnswer;

public class SimpleQuestionFragment extends Fragment{

    private Activity activity;
    private View view;

    private TextView quizNumberTextView;
    private EditText quizContentEditText, heartRewardEditText, answerEditText;
    private ImageView heartImageView;
    private TextView letKnowHowToSetAnswerTextView;

    private int quizNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_question, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        view = getView();

        // view must be set first, since setupWidgets looks every widget up on it.
        setupWidgets();
    }

    private void setupWidgets(){
        quizNumberTextView = view.findViewById(R.id.quizNumberTextView);
        quizContentEditText = view.findViewById(R.id.quizContentEditText);
        heartImageView = view.findViewById(R.id.heartImageView);
        heartRewardEditText = view.findViewById(R.id.heartRewardEditText);
        letKnowHowToSetAnswerTextView = view.findViewById(R.id.letKnowHowToSetAnswerTextView);
        answerEditText = view.findViewById(R.id.answerEditText);

        letKnowHowToSetAnswerTextView.setPaintFlags(letKnowHowToSetAnswerTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Glide.with(activity).load(R.drawable.heart_beauty).into(heartImageView);

        // Shows 0 if receiveQuizNumber has not been called yet; later calls update the title
        // directly.
        quizNumberTextView.setText(quizNumber + " 번째 퀴즈 만들기");
    }

    public void receiveQuizNumber(int quizNumber){
        this.quizNumber = quizNumber;
        if(quizNumberTextView != null)
            quizNumberTextView.setText(this.quizNumber + " 번째 퀴즈 만들기");
    }

    /**
     * Reads the fields, so it must run after onActivityCreated. The checks run in the order
     * content, reward present, answer, reward above zero, and the first failure returns with only
     * complete set to false. Because emptiness is checked first, "" never reaches parseInt; a
     * reward of "3" passes and "0" fails.
     */
    public ShortAnswer getShortAnswer(){
        ShortAnswer shortAnswer = new ShortAnswer();
        String content = quizContentEditText.getText().toString();
        String reward = heartRewardEditText.getText().toString();
        String correctAnswer = answerEditText.getText().toString();
        Boolean isComplete = true;

        // 입력값 검사. 하나라도 빠지면 미완성으로 돌려줌.
        if (content.equals("")) {
            isComplete = false;
            shortAnswer.setComplete(isComplete);
            return shortAnswer;
        }
        if(reward.equals("")){
            isComplete = false;
            shortAnswer.setComplete(isComplete);
            return shortAnswer;
        }
        if(correctAnswer.equals("")) {
            isComplete = false;
            shortAnswer.setComplete(isComplete);
            return shortAnswer;
        }
        if(Integer.parseInt(reward) <= 0){
            isComplete = false;
            shortAnswer.setComplete(isComplete);
            return shortAnswer;
        }

        // The reward is kept as the text entered, not the parsed number.
        shortAnswer.setContent(content);
        shortAnswer.setReward(reward);
        shortAnswer.setCorrectAnswer(correctAnswer);
        shortAnswer.setComplete(isComplete);

        return shortAnswer;
    }

    /**
     * Clears only the three texts; the quiz number and its title stay.
     */
    public void initAllData(){
        quizContentEditText.setText("");
        heartRewardEditText.setText("");
        answerEditText.setText("");
    }
}
