/*
 * Stand-in for the IGAWorks adPOPcorn offer wall (an ad service, not served by any registry and
 * not rebuilt here). There is no offer wall to open: openOfferWall() closes it at once.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {
    private static IAdPOPcornEventListener listener;

    public static void setEventListener(Context context, IAdPOPcornEventListener eventListener) {
        listener = eventListener;
    }

    public static void openOfferWall(Context context) {
        if (listener != null) listener.OnClosedOfferWallPage();
    }
}
