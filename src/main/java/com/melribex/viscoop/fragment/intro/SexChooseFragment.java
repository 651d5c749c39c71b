/*
 * Lets the user pick one of two options on an intro page and hands the choice to the hosting
 * IntroActivity. onActivityCreated finds the three buttons in the inflated view and registers the
 * fragment as the one click listener for all of them. onClick then routes by view id. The two
 * option buttons set isWomen, swap the selected and gray looks between themselves, and reveal the
 * next button. The next button moves the activity to its next page and passes isWomen along.
 */
package com.melribex.viscoop.fragment.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.intro.IntroActivity;

public class SexChooseFragment extends Fragment implements View.OnClickListener {
  /**
   * Starts as true, so if next is pressed before either option is tapped, true is what gets passed
   * on.
   */
  private boolean isWomen = true;
  private TextView womenButton;
  private TextView menButton;
  private TextView nextButton;

  /**
   * Both are cached in onActivityCreated. onClick relies on activity for drawables, colors and the
   * cast, so clicks can only be handled after that callback has run.
   */
  private Activity activity;
  private View view;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_sex_choose, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity = getActivity();
    view =getView();

    setupWidgets();
  }

  private void setupWidgets() {
    womenButton = view.findViewById(R.id.womenButton);
    menButton = view.findViewById(R.id.menButton);
    nextButton = view.findViewById(R.id.nextButton);

    womenButton.setOnClickListener(this);
    menButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
  }


  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Each option case restyles both buttons, not only the tapped one, so exactly one of them
      // looks selected at any time.
      case R.id.womenButton: {
        isWomen = true;
        womenButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.corner_round_selected));
        menButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.corner_round_gray));

        womenButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        menButton.setTextColor(ContextCompat.getColor(activity, R.color.black));

        // isShown is false if this view or any of its ancestors is not visible. Setting VISIBLE
        // again on a button already showing changes nothing.
        if (!nextButton.isShown())
          nextButton.setVisibility(View.VISIBLE);
        break;
      }

      case R.id.menButton: {
        isWomen = false;
        womenButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.corner_round_gray));
        menButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.corner_round_selected));

        womenButton.setTextColor(ContextCompat.getColor(activity, R.color.black));
        menButton.setTextColor(ContextCompat.getColor(activity, R.color.white));

        if (!nextButton.isShown())
          nextButton.setVisibility(View.VISIBLE);
        break;
      }

      case R.id.nextButton: {
        // Requires the host to be an IntroActivity; any other host throws ClassCastException here.
        IntroActivity introActivity = (IntroActivity)activity;
        introActivity.goToNextPage();
        introActivity.setWomen(isWomen);
      }
    }
  }
}
