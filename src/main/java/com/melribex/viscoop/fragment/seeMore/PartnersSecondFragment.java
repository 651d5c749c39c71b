/*
 * Shows a fixed tab: it inflates the shared single-title layout and sets its title from a string
 * resource, making no request and keeping no state.
 */
package com.melribex.viscoop.fragment.seeMore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;

/**
 * The exchange tab of PartnersActivity. It shows its title.
 */
public class PartnersSecondFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(R.string.partners_text4);
        return view;
    }
}
