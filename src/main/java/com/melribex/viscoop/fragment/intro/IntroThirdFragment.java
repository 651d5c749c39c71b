/*
 * Shows the third static intro page. The three circles get the same fixed pixel positions as on
 * the other intro pages, and three pictures are loaded with Glide. Everything is set once in
 * onActivityCreated.
 */
package com.melribex.viscoop.fragment.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;

public class IntroThirdFragment extends Fragment {

    private Activity activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_third, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        this.view = getView();

        setupWidgets();
    }

    private void setupWidgets() {

        View topCircleView = view.findViewById(R.id.topCircleView);
        View middleCircleView = view.findViewById(R.id.middleCircleView);
        View bottomCircleView = view.findViewById(R.id.bottomCircleView);

        // These are pixels, not dp, and they match the other two pages so the circles sit in the
        // same spots on each.
        topCircleView.setX(400);
        topCircleView.setY(50);

        middleCircleView.setX(50);
        middleCircleView.setY(300);

        bottomCircleView.setX(320);
        bottomCircleView.setY(600);

        ImageView tagsImageVIew = view.findViewById(R.id.tagsImageVIew);
        // Glide is bound to the activity here, so this load and the two below follow the
        // activity's lifecycle.
        Glide.with(activity).load(R.drawable.tag_group).into(tagsImageVIew);

        ImageView topTextImageView = view.findViewById(R.id.topTextImageView);
        Glide.with(activity).load(R.drawable.favofite_center_community).into(topTextImageView);

        ImageView middleTextImageView = view.findViewById(R.id.middleTextImageView);
        Glide.with(activity).load(R.drawable.like_subject_communication).into(middleTextImageView);
    }

}
