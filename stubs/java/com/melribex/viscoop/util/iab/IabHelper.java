/*
 * Stand-in for the in-app billing helper (Google Play's billing service, a payment service that is
 * not rebuilt here). It answers unpaid: a purchase flow ends at once with a failed result, billing
 * unavailable, and nothing is bought.
 */
package com.melribex.viscoop.util.iab;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result);
    }

    public IabHelper(Context context) {
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }
}
