package com.melribex.viscoop.fragment.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;

/**
 * The followers tab of FollowActivity. It shows its title.
 */
public class FollowerManageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(R.string.follower_manage_title);
        return view;
    }
}
