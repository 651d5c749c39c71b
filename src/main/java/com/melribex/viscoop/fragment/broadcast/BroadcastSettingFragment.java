package com.melribex.viscoop.fragment.broadcast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;

/**
 * The broadcast settings tab of BroadcastActivity. It shows its title.
 */
public class BroadcastSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(R.string.broadcast_fragment_adapter);
        return view;
    }
}
