/*
 * Shows the second static intro page. The three circles get the same fixed pixel positions as on
 * the first page, and three pictures are loaded with Glide. Everything is set once in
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

public class IntroSecondFragment extends Fragment {

    private Activity activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_second, container, false);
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

        // These are pixel offsets identical to those on the first and third pages, so the circles
        // line up across all three pages on a given screen.
        topCircleView.setX(400);
        topCircleView.setY(50);

        middleCircleView.setX(50);
        middleCircleView.setY(300);

        bottomCircleView.setX(320);
        bottomCircleView.setY(600);

        ImageView peopleImageView = view.findViewById(R.id.peopleImageView);
        // Each Glide request is tied to the activity's lifecycle, not the fragment's.
        Glide.with(activity).load(R.drawable.people_image).into(peopleImageView);

        ImageView topTextImageView = view.findViewById(R.id.topTextImageView);
        Glide.with(activity).load(R.drawable.mine_avatar).into(topTextImageView);

        ImageView avatarImageView = view.findViewById(R.id.avatarImageView);
        Glide.with(activity).load(R.drawable.avatar_base_communication).into(avatarImageView);
    }

}
