package com.melribex.viscoop.activity.privateMessage;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript callbacks of the hidden private-message page used to start a conversation and by the
 * inbox. The page's reply to 'private_send_member' names the room, which MakePrivateMessageActivity
 * opens; in the inbox, the connected page is asked for the rooms and its reply lists them.
 * The callbacks run on the WebView's background thread.
 */
public class PrivateMessageWebViewBridge {

    Activity activity;
    WebView webView;
    boolean connected;

    public PrivateMessageWebViewBridge(Activity activity, WebView webView, boolean connected) {
        this.activity = activity;
        this.webView = webView;
        this.connected = connected;
    }

    @JavascriptInterface
    public void private_send_member_res(String result) {
        try {
            final String uuid = new JSONObject(result).getString("uuid");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MakePrivateMessageActivity.instance.goToChatRoom(uuid);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void private_list_room_res(final String result) {
        if (activity instanceof PrivateMessageHomeActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PrivateMessageHomeActivity) activity).showRooms(result);
                }
            });
        }
    }

    @JavascriptInterface
    public void connected() {
        connected = true;
        if (activity instanceof PrivateMessageHomeActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:primus.send('private_list_room',{})");
                }
            });
        }
    }

    @JavascriptInterface
    public void closed() {
        connected = false;
    }

    @JavascriptInterface
    public void reconnected() {
        connected = true;
    }

    @JavascriptInterface
    public void onError(String s) {
        System.out.println("private message bridge onError " + s);
    }
}
