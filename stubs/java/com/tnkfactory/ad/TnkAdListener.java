/*
 * Stand-in for the Tnk offer-wall SDK's ad listener (an ad service, not served by any registry and
 * not rebuilt here).
 */
package com.tnkfactory.ad;

public interface TnkAdListener {
    void onLoad();

    void onShow();

    void onFailure(int errorcode);

    void onClose(int type);
}
