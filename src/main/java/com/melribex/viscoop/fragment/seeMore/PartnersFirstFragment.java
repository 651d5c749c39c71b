/*
 * Inflates the partner form layout and wires its download button so that a click hands one fixed
 * form URL to the host activity's download method.
 */
package com.melribex.viscoop.fragment.seeMore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.seeMore.PartnersActivity;

/**
 * The partner application tab of PartnersActivity: the application form is downloaded through
 * the host's download(), the system DownloadManager.
 */
public class PartnersFirstFragment extends Fragment {

    /**
     * Package-private, so other classes in this package can use the same address.
     */
    static final String FORM_URL = "https://cs.app.example/partners/application.txt";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partners_first, container, false);
        view.findViewById(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is reached through the static PartnersActivity.instance rather than
                // getActivity(), so that field must be set whenever this button can be pressed.
                PartnersActivity.instance.download(FORM_URL);
            }
        });
        return view;
    }
}
