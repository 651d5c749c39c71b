/*
 * Stand-in for the IGAWorks SDK's common entry (an ad service, not served by any registry and not
 * rebuilt here). There is no ad server to tell the user id to.
 */
package com.igaworks;

import android.content.Context;

public class IgawCommon {
    public static void setUserId(Context context, String id) {
    }
}
