package com.melribex.viscoop.util.iab;

/**
 * The outcome of a billing operation: a response code and its message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /** Response 0 (BILLING_RESPONSE_RESULT_OK) is a success; every other code is a failure. */
    public boolean isSuccess() {
        return mResponse == 0;
    }

    public String getMessage() {
        return mMessage;
    }
}
