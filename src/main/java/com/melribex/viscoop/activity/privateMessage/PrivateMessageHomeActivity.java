package com.melribex.viscoop.activity.privateMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private-message inbox: my rooms with their partner and last message, which come through the
 * hidden private-message page (PrivateMessageWebViewBridge); a room opens PrivateMessageChatRoom,
 * the button MakePrivateMessageActivity. Its callers give "myID" as a String (the profile tab's
 * menu) or as an int (the chat room's back).
 */
public class PrivateMessageHomeActivity extends AppCompatActivity {

    String myID;
    WebView privateHomeHiddenWebView;
    PrivateMessageWebViewBridge webViewBridge;
    ChatRoomListAdapter chatRoomListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_main);

        Bundle extras = getIntent().getExtras();
        myID = extras == null ? null : String.valueOf(extras.get("myID"));

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.activity_private_main_text1);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.makeNewMessageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivateMessageHomeActivity.this, MakePrivateMessageActivity.class));
            }
        });

        chatRoomListAdapter = new ChatRoomListAdapter(this);
        ((ListView) findViewById(R.id.privateRoomListView)).setAdapter(chatRoomListAdapter);

        // The page asks for the rooms once it is connected (PrivateMessageWebViewBridge.connected).
        privateHomeHiddenWebView = findViewById(R.id.privateHomeHiddenWebView);
        privateHomeHiddenWebView.getSettings().setJavaScriptEnabled(true);
        webViewBridge = new PrivateMessageWebViewBridge(this, privateHomeHiddenWebView, false);
        privateHomeHiddenWebView.addJavascriptInterface(webViewBridge, "android");
        privateHomeHiddenWebView.setWebChromeClient(new WebChromeClient());
        privateHomeHiddenWebView.loadUrl("https://m.viscoop.com/m/hidden/private");
    }

    /** The page's answer to 'private_list_room': {list:[{uuid, members:[{id,nick,pic}], msg}]}. */
    public void showRooms(String result) {
        chatRoomListAdapter.clear();
        try {
            JSONArray list = new JSONObject(result).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject room = list.getJSONObject(i);
                JSONArray members = room.getJSONArray("members");
                // A room holds me and my partner.
                JSONObject partner = members.getJSONObject(0);
                if (partner.getString("id").equals(myID) && members.length() > 1) partner = members.getJSONObject(1);
                chatRoomListAdapter.add(room.getString("uuid"), partner.getString("nick"), room.getString("msg"),
                        "https://fd.viscoop.com/propic/" + partner.getString("id") + "/" + partner.getString("pic") + "?thumbnail=true");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chatRoomListAdapter.notifyDataSetChanged();
    }
}
