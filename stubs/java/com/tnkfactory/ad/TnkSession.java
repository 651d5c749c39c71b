/*
 * Stand-in for the Tnk offer-wall SDK's session (an ad service, not served by any registry and not
 * rebuilt here): it hands out the plain AdListView stand-in.
 */
package com.tnkfactory.ad;

import android.app.Activity;

public class TnkSession {
    public static AdListView createAdListView(Activity activity, boolean showClose) {
        return new AdListView();
    }
}
