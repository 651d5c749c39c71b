/*
 * Builds one four-choice quiz question from user input: a question text, a heart reward, four
 * answer texts and one correct answer picked with four check boxes. onCheckedChanged makes the
 * boxes act as a single choice, refuses a box whose answer is empty and highlights the chosen
 * answer's frame and text. The host reads the form with getMultipleQuiz, which validates it and
 * returns a MultipleQuiz marked complete or not, and clears it with initAllData. The quiz number
 * may be handed in before or after the views exist; it is kept in a field and shown once the title
 * view is there.
 */
package com.melribex.viscoop.fragment.quiz;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.quiz.MultipleQuiz;

public class MultipleQuestionFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{

    private Activity activity;
    private View view;

    private TextView quizNumberTextView;
    private EditText quizContentEditText;
    private ImageView heartImageView;
    private EditText heartRewardEditText;
    private TextView letKnowHowToSetAnswerTextView;

    /**
     * Index-matched groups: the Nth layout frames the Nth answer, whose text is in the Nth
     * EditText and which is marked correct by the Nth check box.
     */
    private LinearLayout oneAnswerLayout, twoAnswerLayout, threeAnswerLayout, fourAnswerLayout;
    private AppCompatCheckBox oneCheckBox, twoCheckBox, threeCheckBox, fourCheckBox;
    private EditText oneEditText, twoEditText, threeEditText, fourEditText;

    /**
     * Stays 0 until receiveQuizNumber is called.
     */
    private int quizNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multiple_question, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        view = getView();

        System.out.println("MULLLLLITITITI : JUST CREATED");

        setupWidgets();
    }

    private void setupWidgets(){
        quizNumberTextView = view.findViewById(R.id.quizNumberTextView);
        quizContentEditText = view.findViewById(R.id.quizContentEditText);
        heartImageView = view.findViewById(R.id.heartImageView);
        heartRewardEditText = view.findViewById(R.id.heartRewardEditText);
        letKnowHowToSetAnswerTextView = view.findViewById(R.id.letKnowHowToSetAnswerTextView);

        // ORs in the underline flag so the paint flags already set are kept.
        letKnowHowToSetAnswerTextView.setPaintFlags(letKnowHowToSetAnswerTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Glide.with(activity).load(R.drawable.heart_beauty).into(heartImageView);

        oneAnswerLayout = view.findViewById(R.id.oneAnswerLayout);
        twoAnswerLayout = view.findViewById(R.id.twoAnswerLayout);
        threeAnswerLayout = view.findViewById(R.id.threeAnswerLayout);
        fourAnswerLayout = view.findViewById(R.id.fourAnswerLayout);

        oneCheckBox = view.findViewById(R.id.oneCheckBox);
        twoCheckBox = view.findViewById(R.id.twoCheckBox);
        threeCheckBox = view.findViewById(R.id.threeCheckBox);
        fourCheckBox = view.findViewById(R.id.fourCheckBox);

        // All four boxes share this fragment as listener, and onCheckedChanged tells them apart by
        // view id.
        oneCheckBox.setOnCheckedChangeListener(this);
        twoCheckBox.setOnCheckedChangeListener(this);
        threeCheckBox.setOnCheckedChangeListener(this);
        fourCheckBox.setOnCheckedChangeListener(this);

        oneEditText = view.findViewById(R.id.oneEditText);
        twoEditText = view.findViewById(R.id.twoEditText);
        threeEditText = view.findViewById(R.id.threeEditText);
        fourEditText = view.findViewById(R.id.fourEditText);

        // Covers the case where receiveQuizNumber ran before the views existed; with 3 stored the
        // title reads "3 번째 퀴즈 만들기".
        quizNumberTextView.setText(quizNumber + " 번째 퀴즈 만들기");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calling setChecked(false) on the other boxes calls back into this method with isChecked
        // false. That call only greys its own box, so the cascade stops after one level.
        switch (buttonView.getId()){
            // All four cases follow the same steps with their own index, so a change to one case
            // has to be made to the other three as well.
            case R.id.oneCheckBox:
                if(isChecked){
                    // 1번 답안이 비어 있으면 체크 해제.
                    if(oneEditText.getText().toString().equals("")){
                        showToast("1번 답안을 넣어주세요.");
                        // This re-enters onCheckedChanged with isChecked false, which only resets
                        // box one's frame and text color, and the return then skips the
                        // single-choice steps.
                        oneCheckBox.setChecked(false);
                        return;
                    }
                    // 다른 체크 박스는 모두 끄기.
                    twoCheckBox.setChecked(false);
                    threeCheckBox.setChecked(false);
                    fourCheckBox.setChecked(false);

                    // 선택한 답안만 강조 테두리, 나머지는 회색 테두리로.
                    oneAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.key_full_raius));
                    twoAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    threeAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    fourAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));

                    // 선택한 답안만 노란 글씨, 나머지는 검은색.
                    oneEditText.setTextColor(Color.parseColor("#f7ff36"));
                    twoEditText.setTextColor(Color.parseColor("#000000"));
                    threeEditText.setTextColor(Color.parseColor("#000000"));
                    fourEditText.setTextColor(Color.parseColor("#000000"));
                } else {
                    // Unchecked: the box's answer loses its highlight.
                    oneAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    oneEditText.setTextColor(Color.parseColor("#000000"));
                }
                break;
            case R.id.twoCheckBox:
                if(isChecked){
                    // 2번 답안이 비어 있으면 체크 해제.
                    if(twoEditText.getText().toString().equals("")){
                        showToast("2번 답안을 넣어주세요.");
                        twoCheckBox.setChecked(false);
                        return;
                    }
                    // 다른 체크 박스는 모두 끄기.
                    oneCheckBox.setChecked(false);
                    threeCheckBox.setChecked(false);
                    fourCheckBox.setChecked(false);

                    // 선택한 답안만 강조 테두리, 나머지는 회색 테두리로.
                    oneAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    twoAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.key_full_raius));
                    threeAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    fourAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));

                    // 선택한 답안만 노란 글씨, 나머지는 검은색.
                    oneEditText.setTextColor(Color.parseColor("#000000"));
                    twoEditText.setTextColor(Color.parseColor("#f7ff36"));
                    threeEditText.setTextColor(Color.parseColor("#000000"));
                    fourEditText.setTextColor(Color.parseColor("#000000"));
                } else {
                    twoAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    twoEditText.setTextColor(Color.parseColor("#000000"));
                }
                break;
            case R.id.threeCheckBox:
                if(isChecked){
                    // 3번 답안이 비어 있으면 체크 해제.
                    if(threeEditText.getText().toString().equals("")){
                        showToast("3번 답안을 넣어주세요.");
                        threeCheckBox.setChecked(false);
                        return;
                    }
                    // 다른 체크 박스는 모두 끄기.
                    oneCheckBox.setChecked(false);
                    twoCheckBox.setChecked(false);
                    fourCheckBox.setChecked(false);

                    // 선택한 답안만 강조 테두리, 나머지는 회색 테두리로.
                    oneAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    twoAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    threeAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.key_full_raius));
                    fourAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));

                    // 선택한 답안만 노란 글씨, 나머지는 검은색.
                    oneEditText.setTextColor(Color.parseColor("#000000"));
                    twoEditText.setTextColor(Color.parseColor("#000000"));
                    threeEditText.setTextColor(Color.parseColor("#f7ff36"));
                    fourEditText.setTextColor(Color.parseColor("#000000"));
                } else {
                    threeAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    threeEditText.setTextColor(Color.parseColor("#000000"));
                }
                break;
            case R.id.fourCheckBox:
                if(isChecked){
                    // 4번 답안이 비어 있으면 체크 해제.
                    if(fourEditText.getText().toString().equals("")){
                        showToast("4번 답안을 넣어주세요.");
                        fourCheckBox.setChecked(false);
                        return;
                    }
                    // 다른 체크 박스는 모두 끄기.
                    oneCheckBox.setChecked(false);
                    twoCheckBox.setChecked(false);
                    threeCheckBox.setChecked(false);

                    // 선택한 답안만 강조 테두리, 나머지는 회색 테두리로.
                    oneAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    twoAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    threeAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    fourAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.key_full_raius));

                    // 선택한 답안만 노란 글씨, 나머지는 검은색.
                    oneEditText.setTextColor(Color.parseColor("#000000"));
                    twoEditText.setTextColor(Color.parseColor("#000000"));
                    threeEditText.setTextColor(Color.parseColor("#000000"));
                    fourEditText.setTextColor(Color.parseColor("#f7ff36"));
                } else {
                    fourAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
                    fourEditText.setTextColor(Color.parseColor("#000000"));
                }
                break;
        }
    }

    /**
     * Short toast on the host activity, used when a box is refused because its answer is empty.
     */
    private void showToast(String message){
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Can be called before onActivityCreated: then only the field is set, and setupWidgets shows
     * the number later.
     */
    public void receiveQuizNumber(int quizNumber){
        this.quizNumber = quizNumber;
        if(quizNumberTextView != null)
            quizNumberTextView.setText(this.quizNumber + " 번째 퀴즈 만들기");
    }

    /**
     * Reads the views from setupWidgets, so it must not be called before onActivityCreated. On the
     * first failed check it returns with only the complete flag set to false, leaving content,
     * answers and reward unset.
     */
    public MultipleQuiz getMultipleQuiz(){
        MultipleQuiz multipleQuiz = new MultipleQuiz();

        String content = quizContentEditText.getText().toString();
        String reward = heartRewardEditText.getText().toString();

        String oneAnswer = oneEditText.getText().toString();
        String twoAnswer = twoEditText.getText().toString();
        String threeAnswer = threeEditText.getText().toString();
        String fourAnswer = fourEditText.getText().toString();

        int correctAnswerNumber;
        Boolean isComplete = true;

        // 입력값 검사. 하나라도 빠지면 미완성으로 돌려줌.
        if (content.equals("")) {
            isComplete = false;
            multipleQuiz.setComplete(isComplete);
            return multipleQuiz;
        }
        if(!oneCheckBox.isChecked() && !twoCheckBox.isChecked() && !threeCheckBox.isChecked() && !fourCheckBox.isChecked()) {
            isComplete = false;
            multipleQuiz.setComplete(isComplete);
            return multipleQuiz;
        }
        // Every answer must have text, the chosen one too.
        if(oneAnswer.equals("") || twoAnswer.equals("") || threeAnswer.equals("") || fourAnswer.equals("")) {
            isComplete = false;
            multipleQuiz.setComplete(isComplete);
            return multipleQuiz;
        }
        // Checking for an empty reward first keeps "" from reaching Integer.parseInt, which throws
        // on it.
        if(reward.equals("")){
            isComplete = false;
            multipleQuiz.setComplete(isComplete);
            return multipleQuiz;
        }
        // A reward of "0" or "-2" makes the quiz incomplete; "5" passes.
        if(Integer.parseInt(reward) <= 0){
            isComplete = false;
            multipleQuiz.setComplete(isComplete);
            return multipleQuiz;
        }

        // onCheckedChanged normally leaves at most one box checked; if more were checked, the
        // lowest index would win. The check above ensures one box is checked, so the 0 branch is
        // not reached from here.
        if(oneCheckBox.isChecked())
            correctAnswerNumber = 1;
        else if(twoCheckBox.isChecked())
            correctAnswerNumber = 2;
        else if(threeCheckBox.isChecked())
            correctAnswerNumber = 3;
        else if(fourCheckBox.isChecked())
            correctAnswerNumber = 4;
        else
            correctAnswerNumber = 0;

        // Worked case: question "Q", all four answers filled, box two checked and reward "5" give
        // content "Q", reward "5", correctAnswerNumber 2 and complete true; the reward is stored
        // as the text, not the parsed number.
        multipleQuiz.setContent(content);
        multipleQuiz.setReward(reward);
        multipleQuiz.setOneAnswer(oneAnswer);
        multipleQuiz.setTwoAnswer(twoAnswer);
        multipleQuiz.setThreeAnswer(threeAnswer);
        multipleQuiz.setFourAnswer(fourAnswer);
        multipleQuiz.setCorrectAnswerNumber(correctAnswerNumber);
        multipleQuiz.setComplete(isComplete);

        return multipleQuiz;
    }

    /**
     * Clears the form so it can be reused for the next quiz: the boxes, the texts, and the
     * backgrounds and colors.
     */
    public void initAllData(){
        // Unchecking fires onCheckedChanged for each box that was checked, which greys it; the
        // explicit resets below cover every box anyway.
        oneCheckBox.setChecked(false);
        twoCheckBox.setChecked(false);
        threeCheckBox.setChecked(false);
        fourCheckBox.setChecked(false);

        // quizNumber and its title are left as they are.
        quizContentEditText.setText("");
        heartRewardEditText.setText("");

        oneEditText.setText("");
        twoEditText.setText("");
        threeEditText.setText("");
        fourEditText.setText("");

        oneAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
        twoAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
        threeAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));
        fourAnswerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.quiz_gray_radius));

        oneEditText.setTextColor(Color.parseColor("#000000"));
        twoEditText.setTextColor(Color.parseColor("#000000"));
        threeEditText.setTextColor(Color.parseColor("#000000"));
        fourEditText.setTextColor(Color.parseColor("#000000"));
    }
}
