/*
 * Lets the user pick a birth date from a date dialog and hands the year, month and day to
 * IntroActivity when Next is tapped. onClick opens the dialog, onDateSet stores the chosen values
 * and reveals Next, and the Next branch passes the values on. The host activity must be an
 * IntroActivity, or the cast fails.
 */
package com.melribex.viscoop.fragment.intro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.intro.IntroActivity;

import java.util.Calendar;

public class AgeChooseFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Activity activity;
    private View view;

    private EditText birthEditText;
    private TextView nextButton;

    private DatePickerDialog dpd;

    /**
     * Month is stored 1-based (January = 1) by onDateSet; all three stay 0 until a date is chosen.
     */
    private int year, month, dayOfMonth;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_age_choose, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        this.view = getView();

        setupWidgets();
    }

    private void setupWidgets() {

        birthEditText = view.findViewById(R.id.birthEditText);
        nextButton = view.findViewById(R.id.nextButton);

        // mutate() keeps the tint on this field's own background rather than on drawable state
        // shared with other views.
        birthEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(activity, R.color.key_color), PorterDuff.Mode.SRC_ATOP);

        birthEditText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.birthEditText:
                Calendar calendar = Calendar.getInstance();
                // The dialog is built once and opens ten years before today; later taps reuse that
                // same dialog.
                if(dpd == null) {
                    dpd = new DatePickerDialog(activity, AgeChooseFragment.this, calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                dpd.show();
                break;

            case R.id.nextButton:
                IntroActivity introActivity = (IntroActivity) activity;
                ((IntroActivity) activity).goToNextPage();
                introActivity.setYear(year);
                introActivity.setMonth(month);
                introActivity.setDayOfMonth(dayOfMonth);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        // The picker's month is 0-based, so one is added: picking March gives 2 from the picker
        // and stores 3. The log line below still prints the raw 0-based value.
        this.month = month + 1;

        this.dayOfMonth = dayOfMonth;

        System.out.println("DSLFKJDLS " + year + "  " + month + "  " + dayOfMonth);

        birthEditText.setText(year + ". " + (month + 1) + ". " + dayOfMonth + ".");

        // Next is made visible only once a date has been chosen.
        nextButton.setVisibility(View.VISIBLE);
    }

}
