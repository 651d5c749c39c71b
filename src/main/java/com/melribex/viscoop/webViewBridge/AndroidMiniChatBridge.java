/*
 * Exposes a chat callback to JavaScript running in a WebView: the page calls receiveMessage with a
 * JSON string, and the bridge forwards it unchanged to the ChatInterface given by the host at
 * construction. WebView invokes these @JavascriptInterface methods off the UI thread.
 */
package com.melribex.viscoop.webViewBridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class AndroidMiniChatBridge {
    private Context context;
    private ChatInterface chatInterface;

    public AndroidMiniChatBridge(Context context, ChatInterface chatInterface) {
        this.context = context;
        this.chatInterface = chatInterface;
    }

    @JavascriptInterface
    public void receiveMessage(String str_json) {
        // No parsing or null check happens here, so the host gets the string exactly as the page
        // sent it, and chatInterface must be set at construction.
        chatInterface.receiveMessage(str_json);
    }

    @JavascriptInterface
    public void runPresent(String av, String link, String user) {

    }

    @JavascriptInterface
    public void receivedDonate(String avt, String link, String nick, String item, String cnt, String bjnick, String msgId) {

    }

    @JavascriptInterface
    public void popBallon(String av, String nick, String msg, String type, String msgid) {

    }

    @JavascriptInterface
    public void whisperInput(String s) {

    }

    @JavascriptInterface
    public void changedHeart2(long aid, String auid, int heart) {

    }

    @JavascriptInterface
    public void normalSizeWebview() {

    }

    @JavascriptInterface
    public void wideSizeWebview() {

    }

    @JavascriptInterface
    public void chatSizeChanged() {

    }

    /**
     * Implemented by the host to receive each chat message as JSON text.
     */
    public interface ChatInterface {
        void receiveMessage(String str_json);
    }
}
