/*
 * Stand-in for the Tnk offer-wall SDK's ad list (an ad service, not served by any registry and not
 * rebuilt here). There are no offers to show: show() reports a failure to the listener.
 */
package com.tnkfactory.ad;

import android.app.Activity;

public class AdListView {
    /** Error code reported when no offer can be shown. */
    public static final int NO_AD = -1;

    private TnkAdListener listener;

    public void setListener(TnkAdListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
    }

    public void setAnimationType(int showType, int closeType) {
    }

    public void show(Activity activity) {
        if (listener != null) listener.onFailure(NO_AD);
    }
}
