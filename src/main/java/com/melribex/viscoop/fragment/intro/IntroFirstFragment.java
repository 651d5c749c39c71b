/*
 * Shows the first static intro page: three decorative circles are moved to fixed positions and
 * pictures are loaded into image views with Glide. All of the work happens once in
 * onActivityCreated, after the layout is inflated. Nothing is read from the user, and no state is
 * kept beyond the cached activity and root view.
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

public class IntroFirstFragment extends Fragment {

    private Activity activity;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_first, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        // getView is non-null here because onCreateView has already returned the inflated layout
        // before onActivityCreated is called.
        this.view = getView();

        setupWidgets();
    }

    private void setupWidgets() {

        View topCircleView = view.findViewById(R.id.topCircleView);
        View middleCircleView = view.findViewById(R.id.middleCircleView);
        View bottomCircleView = view.findViewById(R.id.bottomCircleView);

        // setX and setY take pixels, not dp, so the circles land in different places relative to
        // the layout on screens of different density. The other two intro pages use the same three
        // coordinates.
        topCircleView.setX(400);
        topCircleView.setY(50);

        middleCircleView.setX(50);
        middleCircleView.setY(300);

        bottomCircleView.setX(320);
        bottomCircleView.setY(600);

        ImageView trophyImageView = view.findViewById(R.id.trophyImageView);
        // Glide is bound to the activity, so each load below follows the activity's lifecycle
        // rather than the fragment's.
        Glide.with(activity).load(R.drawable.new_trophy).into(trophyImageView);

        ImageView womanOneImageView = view.findViewById(R.id.womanOneImageView);
        Glide.with(activity).load(R.drawable.person_women_one).into(womanOneImageView);

        ImageView womanTwoImageView = view.findViewById(R.id.womanTwoImageView);
        Glide.with(activity).load(R.drawable.person_women_two).into(womanTwoImageView);

        ImageView manOneImageView = view.findViewById(R.id.manOneImageView);
        Glide.with(activity).load(R.drawable.person_man_one).into(manOneImageView);

        ImageView manTwoImageView = view.findViewById(R.id.manTwoImageView);
        Glide.with(activity).load(R.drawable.person_man_two).into(manTwoImageView);

        ImageView oldManImageView = view.findViewById(R.id.oldManImageView);
        Glide.with(activity).load(R.drawable.person_old).into(oldManImageView);

        ImageView womanThreeImageView = view.findViewById(R.id.womanThreeImageView);
        Glide.with(activity).load(R.drawable.person_women_three).into(womanThreeImageView);

        // The same badge drawable fills all three badge views, here and below.
        ImageView badgeOneImageView = view.findViewById(R.id.badgeOneImageView);
        Glide.with(activity).load(R.drawable.new_badge).into(badgeOneImageView);

        ImageView badgeTwoImageView = view.findViewById(R.id.badgeTwoImageView);
        ImageView badgeThreeImageView = view.findViewById(R.id.badgeThreeImageView);
        Glide.with(activity).load(R.drawable.new_badge).into(badgeTwoImageView);
        Glide.with(activity).load(R.drawable.new_badge).into(badgeThreeImageView);

        ImageView topTextImageView = view.findViewById(R.id.topTextImageView);
        Glide.with(activity).load(R.drawable.vote_creator).into(topTextImageView);

        ImageView systemTextImageView = view.findViewById(R.id.systemTextImageView);
        Glide.with(activity).load(R.drawable.trophy_system).into(systemTextImageView);
    }

}
