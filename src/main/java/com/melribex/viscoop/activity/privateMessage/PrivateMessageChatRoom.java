/*
 * Runs one private chat room: a hidden WebView loads a page, and JavaScript is reached by loading
 * "javascript:" URLs that call primus.send, while the PriMsgSecondWebBridge registered as
 * "android" takes calls from the page. Sent messages, profile lookups and room reloads all go out
 * this way, and getList turns a JSON array of entries into adapter rows. setUsersInformation fills
 * in the nicknames and picture addresses, and getList copies them into each row as it is built, so
 * it must run first for rows to get pictures. A floating profile view is attached to the window in
 * onCreate, starts hidden and is removed in onDestroy.
 */
package com.melribex.viscoop.activity.privateMessage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.util.RoundedThumb;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageChatRoom extends AppCompatActivity {
    /**
     * Set to the running activity in onCreate so other classes can call back into this room.
     */
    public static PrivateMessageChatRoom instance;
    Button privateChatRoomBackButton, privateChatRoomSendButton;
    ListView privateChatRoomListView;
    EditText privateChatRoomEditText;
    /**
     * Ids are kept as strings and matched with equals against the "by" field of entries; MyID must
     * also parse as an int when returning to the home screen.
     */
    String uuid, MyID, OtherId, MyNick, OtherNick, MyPic, OtherPick;
    TextView privateChatRoomNickTextView;
    RoundedThumb chatroomProfileImage;
    public int listviewLastLowNum = 0;
    /**
     * The last array handed to getList, kept until the next call replaces it.
     */
    JSONArray list;
    ChatRoomAdapter chatRoomAdapter;
    WebView chatroomHiddenWebView;

    // 사용자 정보 띄우는 floatingView
    private View profileView;
    // 실제로 floatingView를 보여주기 위해 필요한 WindowManager와 LayoutParams
    private WindowManager profileManager;
    /**
     * Centered, wrap-content, non-focusable translucent window that holds profileView.
     */
    private WindowManager.LayoutParams profileParams;
    // 이미지가 들어갈 자리
    private RoundedThumb circleProfileImage;
    // 닉네임, 방송주제, 팔로워수, 하트수, 시청자수 ..
    private TextView nicknameInFloating, subjectInFloating, followerCountInFloating, heartCountInFloating, viewCountInFloating;
    // 팔로우버튼, 채널로 이동 버튼, 비밀메시지보내기버튼
    private RelativeLayout followButtonInChart, goToChannelButtonInChart, followLayout, privateMSGButtonInPlayer;
    private TextView isLiveText;
    private String imageURL;

    private boolean isLive = false;

    /**
     * Created with the same WebView and room uuid, and registered under the name "android" so page
     * scripts can reach it.
     */
    PriMsgSecondWebBridge webViewBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom);

        instance = this;
        // The room id, which must be in the starting intent's extras; it is the target of sent
        // messages and the room asked for in loadChatDataAgain.
        uuid = getIntent().getExtras().getString("uuid");

        // 처음 들어왔을 때 softKeyboard가 항상 숨겨지도록 설정
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        privateChatRoomNickTextView = findViewById(R.id.privateChatRoomNickTextView); // 닉네임 텍스트뷰
        chatroomProfileImage = findViewById(R.id.chatroomProfileImage); // 사용자 프로필 사진

        // 웹페이지 띄우는 사전작업
        chatroomHiddenWebView = findViewById(R.id.chatroomHiddenWebView);
        // JavaScript must be on both for the page's script and for the "javascript:" URLs this
        // class loads.
        chatroomHiddenWebView.getSettings().setJavaScriptEnabled(true);

        // WebView와 Activity를 연결해주는 WebViewBridge 인터페이스를 만들고 등록
        // js단에서 android단으로 보내는 메시지들이 이 webViewBridge인터페이스를 통해 전달된다
        webViewBridge = new PriMsgSecondWebBridge(this, chatroomHiddenWebView, uuid);
        chatroomHiddenWebView.addJavascriptInterface(webViewBridge, "android");
        // Each override only defers to the default behaviour, so errors and link loads are handled
        // the stock way.
        chatroomHiddenWebView.setWebViewClient(new WebViewClient() {
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        chatroomHiddenWebView.setWebChromeClient(new WebChromeClient());
        chatroomHiddenWebView.getSettings().setUseWideViewPort(true);
        chatroomHiddenWebView.getSettings().setLoadWithOverviewMode(true);
        chatroomHiddenWebView.getSettings().setSupportZoom(true);
        chatroomHiddenWebView.getSettings().setBuiltInZoomControls(true);
        chatroomHiddenWebView.getSettings().setDisplayZoomControls(false);
        // Everything that later calls primus.send depends on this page having loaded its script.
        chatroomHiddenWebView.loadUrl("https://m.viscoop.com/m/hidden/private");

        // Listview
        chatRoomAdapter = new ChatRoomAdapter(getApplicationContext(), this);
        privateChatRoomListView = findViewById(R.id.privateChatRoomListView);
        privateChatRoomListView.setAdapter(chatRoomAdapter);

        privateChatRoomEditText = findViewById(R.id.privateChatRoomEditText); // 채팅 입력창
        privateChatRoomSendButton = findViewById(R.id.privateChatRoomSendButton); // 전송버튼
        privateChatRoomSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact empty string is skipped, so a message of just spaces is still
                // sent.
                String message = privateChatRoomEditText.getText().toString();
                // 아무런 메시지도 없을 때는 전송하지 않는다
                if (!message.equals("")) {
                    // Message and target are escaped first so a quote or line break in either
                    // cannot end the single-quoted script string early.
                    String script = "javascript:primus.send('private_send',{msg:'" + escapeForScript(message) + "',target:'" + escapeForScript(uuid) + "'})";
                    chatroomHiddenWebView.loadUrl(script);
                    privateChatRoomEditText.setText("");
                    // After each send the room is requested again, so the list can pick up the new
                    // line.
                    loadChatDataAgain();
                }
            }
        });

        privateChatRoomEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the send action is handled and consumed, even when the field is empty;
                // other actions return false and keep their default behaviour.
                if(i == EditorInfo.IME_ACTION_SEND) {
                    String message = privateChatRoomEditText.getText().toString();
                    // 아무런 메시지도 없을 때는 전송하지 않는다
                    if (!message.equals("")) {
                        String script = "javascript:primus.send('private_send',{msg:'" + escapeForScript(message) + "',target:'" + escapeForScript(uuid) + "'})";
                        chatroomHiddenWebView.loadUrl(script);
                        privateChatRoomEditText.setText("");
                        loadChatDataAgain();
                    }
                    return true;
                }
                return false;
            }
        });

        privateChatRoomBackButton = findViewById(R.id.privateChatRoomBackButton);
        privateChatRoomBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this room and opens the home screen with the id as an int;
                // Integer.parseInt throws if MyID is null or not numeric.
                finish();
                Intent intent=new Intent(getApplicationContext(), PrivateMessageHomeActivity.class)
                        .putExtra("myID", Integer.parseInt(MyID));
                startActivity(intent);
            }
        });

        // With stack-from-bottom the list starts at its newest row, and normal transcript mode
        // scrolls to new rows only while the last row is already in view.
        privateChatRoomListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        privateChatRoomListView.setStackFromBottom(true);

        // 채팅 상대방의 프로필 정보 조회를 위한 플로팅뷰 초기화
        {
            // Inflated with no parent because it becomes its own window through the WindowManager
            // below.
            profileView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.profile_floating_view, null);
            profileParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            profileParams.gravity = Gravity.CENTER;
            profileManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Added once here and hidden right away; it stays attached until onDestroy removes it,
            // and showing it means only changing its visibility.
            profileManager.addView(profileView, profileParams);
            profileView.setVisibility(View.GONE);

            circleProfileImage = profileView.findViewById(R.id.circleProfileImage);
            nicknameInFloating = profileView.findViewById(R.id.nicknameInFloating);
            subjectInFloating = profileView.findViewById(R.id.subjectInFloating);
            followerCountInFloating = profileView.findViewById(R.id.followerCountInFloating);
            heartCountInFloating = profileView.findViewById(R.id.heartCountInFloating);
            viewCountInFloating = profileView.findViewById(R.id.viewCountInFloating);
            privateMSGButtonInPlayer = profileView.findViewById(R.id.privateMSGButtonInPlayer);
            privateMSGButtonInPlayer.setVisibility(View.GONE);
            TextView messageTextViewInProfile = profileView.findViewById(R.id.messageTextViewInProfile);
            messageTextViewInProfile.setVisibility(View.GONE);
            // floatingView 클릭 리스너
            isLiveText = profileView.findViewById(R.id.isLiveText);
            // A tap anywhere on the floating view hides it again.
            profileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileView.setVisibility(View.GONE);
                }
            });
            // 프로필 이미지 클릭 리스너
            circleProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // 팔로우버튼 클릭리스너
            followButtonInChart = profileView.findViewById(R.id.followButtonInChart);
            followLayout = profileView.findViewById(R.id.followLayout);
            followButtonInChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    follow();
                }
            });
            // 채널로 이동 버튼 클릭리스너
            goToChannelButtonInChart = profileView.findViewById(R.id.goToChannelButtonInChart);
            goToChannelButtonInChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    // 메시지를 javascript 문자열 리터럴 안에 안전하게 넣기 위한 이스케이프
    private static String escapeForScript(String text) {
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; for example a\b'c becomes a\\b\'c and a line break becomes \n.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 숫자 아이디는 숫자 그대로, 그 외의 값은 javascript 문자열 리터럴로 넣는다
    private static String scriptValue(String value) {
        // A value that parses as a long is written as a bare number, so "007" becomes 7; anything
        // else, such as "abc", becomes the quoted JSON string "abc".
        try {
            return String.valueOf(Long.parseLong(value));
        } catch (NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open profile view; only when none is shown does it leave the room
        // for the home screen.
        if(profileView.isShown()) profileView.setVisibility(View.GONE);
        else {
            super.onBackPressed();
            finish();
            startActivity(new Intent(getApplicationContext(), PrivateMessageHomeActivity.class)
                    .putExtra("myID", Integer.parseInt(MyID)));
        }
    }

    public void getUsersInfomation(final String userID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called through runOnUiThread because the WebView must only be driven from the UI
                // thread.
                String script = "javascript:primus.send('load_profile'," + scriptValue(userID) + ")";
                chatroomHiddenWebView.loadUrl(script);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (profileView != null) {
            // The view was added straight to the WindowManager, so it must be removed here or it
            // outlives the activity's window.
            profileManager.removeView(profileView);
            profileView = null;
        }
        if (chatroomHiddenWebView != null) {
            // Loads a blank page so the room page and its script stop running once the activity is
            // gone.
            chatroomHiddenWebView.loadUrl("about:blank");
            chatroomHiddenWebView = null;
        }
    }

    public void setUsersInformation(String in_uuid, String in_nick, String in_pic) {
        // A matching MyID only stores the nickname and picture address for later rows; a matching
        // OtherId also updates the header on the UI thread.
        if(in_uuid.equals(MyID)) {
            MyNick = in_nick;
            // The picture address is built from the user id and the given picture name, asking for
            // a thumbnail.
            MyPic = "https://fd.viscoop.com/propic/" + in_uuid + "/" + in_pic + "?thumbnail=true";
        }
        else if(in_uuid.equals(OtherId)){
            OtherNick = in_nick;
            OtherPick = "https://fd.viscoop.com/propic/" + OtherId + "/" + in_pic + "?thumbnail=true";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privateChatRoomNickTextView.setText(OtherNick);
                    Glide.with(PrivateMessageChatRoom.this).load(OtherPick).into(chatroomProfileImage);
                }
            });
        }

        // When OtherId equals this string resource, the header shows that text, shifts left by a
        // 30-pixel margin and hides the profile picture.
        if(OtherId.equals(getResources().getString(R.string.private_second_webbridge_text1))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    privateChatRoomNickTextView.setText(getResources().getString(R.string.private_second_webbridge_text1));
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) privateChatRoomNickTextView.getLayoutParams();
                    mlp.leftMargin = 30;
                    chatroomProfileImage.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Rebuilds the whole list. Entries with "by" are chat lines, and entries without it are
     * notices. Each stamp must look like 2020-03-04T15:07:09.000Z (UTC), with a 'T', date parts
     * split by '-' and time parts by ':'. A stamp without these throws an unchecked exception that
     * the JSONException catch does not take.
     */
    public void getList(JSONArray tempList) {
        // The adapter is cleared and refilled in full on each call, so duplicate entries in the
        // array show up as duplicate rows.
        list = tempList;
        chatRoomAdapter.clear();
        // Stamps are UTC; each is shown in the device's zone, its date and minute offset included.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // H instead of HH gives the hour without padding; no milliseconds are formatted, so the
        // later split on "." returns the time whole.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss", Locale.US);

        try {
            for(int i=0; i<this.list.length(); i++){
                JSONObject obj = list.getJSONObject(i);
                if(obj.has("by")) {
                    String by = obj.getString("by");
                    String msg = obj.getString("msg");
                    String stamp = obj.getString("stamp");
                    // ParsePosition lets the parse stop before ".000Z". In a UTC+9 zone,
                    // 2020-03-04T15:07:09.000Z formats as 2020-03-05T0:07:09 and splits into
                    // "2020-03-05" and "0:07:09".
                    String[] splits = local.format(utc.parse(stamp, new ParsePosition(0))).split("T");
                    String[] tempDt = splits[1].split("\\.");
                    String[] tempTempDt = splits[0].split("-");
                    // For that example this joins "2020", "03" and "05" with the three date
                    // resources, then adds " 0:07".
                    String dt = tempTempDt[0] + getResources().getString(R.string.record_activity_date1) + tempTempDt[1] + getResources().getString(R.string.record_activity_date2) + tempTempDt[2] + getResources().getString(R.string.record_activity_date3);
                    // The hour has no leading zero, so 9:07 is shown rather than 09:07.
                    String[] tempTime = tempDt[0].split(":");
                    // tempTime[0]에는 고친 시(hour)가 들어가고, tempTime[1]에는 분(minute)이 들어간다
                    String time = tempTime[0] + ":" + tempTime[1];
                    String total_date = dt + " " + time;
                    // Rows from MyID get the "mine" type and MyPic; every other sender gets
                    // "other" and OtherPick, whatever its id.
                    if (by.equals(MyID)) chatRoomAdapter.add("mine", by, msg, total_date, MyPic);
                    else chatRoomAdapter.add("other", by, msg, total_date, OtherPick);
                }
                else {
                    String msg = obj.getString("msg");
                    String stamp = obj.getString("stamp");
                    String[] splits = local.format(utc.parse(stamp, new ParsePosition(0))).split("T");
                    String[] tempDt = splits[1].split("\\.");
                    String[] tempTempDt = splits[0].split("-");
                    String dt = tempTempDt[0] + getResources().getString(R.string.record_activity_date1) + tempTempDt[1] + getResources().getString(R.string.record_activity_date2) + tempTempDt[2] + getResources().getString(R.string.record_activity_date3);
                    String[] tempTime = tempDt[0].split(":");
                    // tempTime[0]에는 고친 시(hour)가 들어가고, tempTime[1]에는 분(minute)이 들어간다
                    String time = tempTime[0] + ":" + tempTime[1];
                    String total_date = dt + " " + time;

                    // Entries without "by" become "notice" rows with empty sender and picture.
                    chatRoomAdapter.add("notice", "", msg, total_date, "");
                }
            }
            // Only the change notice is posted to the UI thread, so the list redraws there once
            // after the whole array is read.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatRoomAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadChatDataAgain() {
        // Asks the page for the messages of this room, with the uuid escaped like a sent message.
        final String roomURL1 = "javascript:primus.send('private_read_room',{uuid:'" + escapeForScript(uuid) + "'" + "})";
        // Posted to the WebView so the load runs on its UI thread whichever thread calls this.
        chatroomHiddenWebView.post(new Runnable() {
            @Override
            public void run() {
                chatroomHiddenWebView.loadUrl(roomURL1);
            }
        });
    }

    public void showFloatingProfile() {
        // 상대방 채널 데이터 조회 주소
        String url = "https://m.viscoop.com/s/chandata?member=" + OtherId;
    }

    public void follow() {
    }
}
