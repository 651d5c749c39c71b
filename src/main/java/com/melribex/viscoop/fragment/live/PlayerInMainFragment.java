/*
 * Plays a muted video from the "videoAddress" argument and shows a guide image loaded by Glide.
 * The host starts and stops the video through playVideo, pauseVideo and playAtTheFirstTime, whose
 * page index is used only in log lines. onPause pauses the video. onDestroy stops playback and
 * clears videoView, so later calls only log.
 */
package com.melribex.viscoop.fragment.live;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;

public class PlayerInMainFragment extends Fragment {

    Activity activity;
    VideoView videoView;
    View view;

    public PlayerInMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_player_in_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        view = getView();

        // VideoView를 셋팅한다.
        videoView = view.findViewById(R.id.videoView);

        // 재생할 동영상 주소를 받아온다.
        String videoAddress = getArguments().getString("videoAddress");

        // The path is read from the fragment's arguments, so they must be set before the fragment
        // is attached. A missing bundle makes the lookup throw.
        videoView.setVideoPath(videoAddress);

        // VideoView 에 이벤트 핸들들 셋팅
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    // Volume 0 on both channels mutes the video. Any failure is only printed.
                    mp.setVolume(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView imageView = view.findViewById(R.id.imageView);
        // Glide loads the guide drawable into the image, tied to this view's lifecycle.
        Glide.with(view).load(R.drawable.guidefile).into(imageView);
    }

    /////////////// VideoView ///////////////////
    public void playVideo(int page) {
        // When videoView is null, either before setup or after onDestroy, nothing plays and an
        // error is logged instead.
        if (videoView != null) {
            videoView.start();
        }else {
            Log.e("VideoView", "null in Play");
        }
        Log.e("VideoView", "Play " + "position : " + page);
    }

    public void pauseVideo(int page) {
        if (videoView != null) {
            videoView.pause();
        } else {
            Log.e("VideoView", "null in pause");
        }
        Log.e("VideoView", "pauseVideo " + "position : " + page);
    }

    public void playAtTheFirstTime(int page) {
        // Starts playback 1000 ms later on the calling thread's looper. videoView is checked when
        // the runnable runs, because onDestroy may have cleared it by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    videoView.start();
                }else {
                    Log.e("VideoView", "null in Play");
                }
            }
        }, 1000);
        Log.e("VideoView", "playAtTheFirstTime " + "position : " + page);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 플레이어를 멈춘다.
        if (videoView != null) videoView.pause();
        else Log.e("VideoView", "null in pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 플레이어를 릴리즈 시킨다.
        if (videoView != null) {
            videoView.stopPlayback();
            // Clearing the field sends later play, pause and delayed-start calls to their logging
            // branch.
            videoView = null;
        }
    }
}
