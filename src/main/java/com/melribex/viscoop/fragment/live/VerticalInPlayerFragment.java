package com.melribex.viscoop.fragment.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.util.RoundedThumb;

/**
 * Shows one center-cropped image from the "imageAddress" argument. The first page skips loading on
 * creation and waits for a later load call.
 */
public class VerticalInPlayerFragment extends Fragment {

    Activity activity;
    private RoundedThumb imageView;
    private String imageAddress;
    private boolean isFirstPage;
    View view;

    public VerticalInPlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vertical_in_player, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        view = getView();

        System.out.println("asdlkfjsad : fragment Created");
        if (activity == null) {
            System.out.println("asdlkfjsad : activity is null");
        }

        // ImageView를 셋팅한다.
        imageView = view.findViewById(R.id.imageView);

        // 이미지 주소 받아오기
        imageAddress = getArguments().getString("imageAddress");

        // A missing key reads as false, so the image loads immediately.
        isFirstPage = getArguments().getBoolean("isFirstPage");
        // The first page stays empty here until loadImage or loadImageDelayed is called.
        if (isFirstPage) {
            // 바로 불러오지 않고 나중에 delay를 걸어서 로딩한다.
            isFirstPage = false;
        } else {
            loadImage();
        }
    }
    public void loadImage() {
        Glide.with(activity)
                .load(imageAddress)
                .apply(RequestOptions.centerCropTransform())
                .into(imageView);
    }

    public void loadImageDelayed() {
        // Does nothing until onActivityCreated has set activity. The load runs 500 ms later, if
        // the page is still added then.
        if (activity == null) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                Glide.with(activity)
                        .load(imageAddress)
                        .apply(RequestOptions.centerCropTransform())
                        .into(imageView);
            }
        }, 500);
    }

    public void clearImageView() {
        // Uses the same 500 ms delay, so a clear requested after loadImageDelayed runs after that
        // load. A page removed by then is left alone.
        if (activity == null) return;
        System.out.println("asdlkfjsad : " + isAdded());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                Glide.with(activity).clear(imageView);
            }
        }, 500);
    }
}
