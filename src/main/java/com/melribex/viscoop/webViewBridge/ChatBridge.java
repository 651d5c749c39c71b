/*
 * Lets JavaScript in a WebView trigger actions in the host app: each @JavascriptInterface method
 * forwards its call, with any argument, to the matching method of the ChatInterface passed to the
 * constructor. toggleFullscreen is the only one that returns a value, and that String goes back to
 * the page as the result of the script's call. WebView calls these methods off the UI thread, so
 * implementations that touch views must switch to the main thread themselves.
 */
package com.melribex.viscoop.webViewBridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class ChatBridge {

    private Context context;
    private ChatInterface chatInterface;

    public ChatBridge(Context context, ChatInterface chatInterface) {
        this.context = context;
        this.chatInterface = chatInterface;
    }

    @JavascriptInterface
    public void livecountDetail() {
        chatInterface.livecountDetail();
    }

    @JavascriptInterface
    public void isDisappeared_V10_UI(boolean isDisppeared) {
        chatInterface.isDisappeared_V10_UI(isDisppeared);
    }

    @JavascriptInterface
    public void loadProfile() {
        chatInterface.loadProfile();
    }

    @JavascriptInterface
    public String toggleFullscreen() {
        // The String the host returns becomes the value the calling script receives.
        return chatInterface.toggleFullscreen();
    }

    @JavascriptInterface
    public void openMore() {
        chatInterface.openMore();
    }

    @JavascriptInterface
    public void notEnoughCash(String cash) {
        // The amount arrives as the page's raw string and is passed on without parsing.
        chatInterface.notEnoughCash(cash);
    }

    @JavascriptInterface
    public void hideKeyboard() {
        chatInterface.hideKeyboard();
    }

    @JavascriptInterface
    public void completedChangeV10() {
        chatInterface.completedChangeV10();
    }

    @JavascriptInterface
    public void openDonationItems() {
        chatInterface.openDonationItems();
    }

    @JavascriptInterface
    public void kakao_link() {
        chatInterface.kakao_link();
    }

    @JavascriptInterface
    public void noHeart() {
        chatInterface.noHeart();
    }


    /**
     * Implemented by the host, with one callback per bridge method, each called with the same
     * arguments the page passed.
     */
    public interface ChatInterface {
        void kakao_link();

        void noHeart();

        void openDonationItems();

        void completedChangeV10();

        void hideKeyboard();

        void notEnoughCash(String cash);

        void openMore();

        String toggleFullscreen();

        void loadProfile();

        void isDisappeared_V10_UI(boolean isDisppeared);

        void livecountDetail();
    }
}
