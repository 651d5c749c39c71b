/*
 * Screen for starting a private conversation: the user searches for a member, picks one, types a
 * message and sends it. Typing in the search box runs a debounced HTTP search on a timer thread,
 * parses the JSON reply into rows and hands them to MakeMessageListAdapter on the UI thread.
 * Picking a row, or arriving from a profile with the target in the intent, goes through selectID,
 * which stores the target id. Sending runs a script in a hidden WebView that talks to the chat
 * server through PrivateMessageWebViewBridge, and goToChatRoom replaces this screen with
 * PrivateMessageChatRoom for a given room uuid.
 */
package com.melribex.viscoop.activity.privateMessage;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//방만들기
public class MakePrivateMessageActivity extends AppCompatActivity {


    /**
     * Last search URL, written from the timer thread on each search.
     */
    private String theURL;

    TextView makeChatSelectedTextView;
    EditText searchUserEditText;
    EditText makeChatMessageEditText; //메시지
    Button makeChatMessageButton; // 보내기 버튼
    private ListView makeChatRoomListView;
    private MakeMessageListAdapter makeMessageListAdapter; //어댑터

    /**
     * An empty string means no target has been chosen yet; the send button refuses to send until
     * selectID sets it.
     */
    public String selectedUserID = ""; //검색값중 선택된 대상의 ID

    WebView makeChatHiddenWebView;
    PrivateMessageWebViewBridge webViewBridge;

    /**
     * Static handle to the current screen so that MakeMessageListAdapter's row click can call
     * selectID; it is reassigned on each onCreate.
     */
    public static MakePrivateMessageActivity instance;
    /**
     * Set when the intent carries the fromProfile extra; the target then comes from othersID and
     * othersNick instead of from a search.
     */
    private boolean fromProfile = false;
    private String otherID = "";
    private String othersNick = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makemsg);

        instance = this;

        Intent intent = getIntent();

        if(intent.hasExtra("fromProfile")){
            fromProfile = true;
            otherID = intent.getExtras().getString("othersID");
            othersNick = intent.getExtras().getString("othersNick");
        }

        //네트웤 작업 처리 확인
        StrictMode.ThreadPolicy gfgPolicy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().penaltyDialog().build();
        // With the thread policy set to LAX, network and disk work on the main thread raises no
        // StrictMode penalty.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);

        //선택된 상대를 표시해주는 부분
        makeChatSelectedTextView = findViewById(R.id.makeChatSelectedTextView);


        makeChatHiddenWebView = findViewById(R.id.makeChatHiddenWebView);
        // The hidden page's script needs JavaScript, and the bridge registered as "android" is how
        // that script calls back into Java; both are set before loadUrl so the page has the
        // interface when it loads.
        makeChatHiddenWebView.getSettings().setJavaScriptEnabled(true);//자바스크립트 사용 옵션
        webViewBridge = new PrivateMessageWebViewBridge(MakePrivateMessageActivity.this, makeChatHiddenWebView, false);
        makeChatHiddenWebView.addJavascriptInterface(webViewBridge, "android");
        makeChatHiddenWebView.setWebChromeClient(new WebChromeClient());

        // WebView 로드.
        makeChatHiddenWebView.loadUrl("https://m.chatservice.example/m/hidden/private"); // 접속할 주소


        makeChatRoomListView = findViewById(R.id.makeChatRoomListView); //리스트 만들고
        makeMessageListAdapter = new MakeMessageListAdapter(getApplicationContext(), MakePrivateMessageActivity.this); // 어댑터 객체 만들고
        makeChatRoomListView.setAdapter(makeMessageListAdapter); //리스트뷰에 어댑터를 달아줌
        makeChatRoomListView.setSelector(new PaintDrawable(0xffff0000)); //클릭하면 붉은색 하이라이트 주기 위함


        searchUserEditText = findViewById(R.id.searchUserEditText);//검색창
        searchUserEditText.addTextChangedListener(new TextWatcher() {
            // One timer per watcher: each qualifying edit cancels it and starts a new one, so only
            // the last edit within DELAY ms triggers a search.
            private Timer timer = new Timer();
            private final long DELAY = 500;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Edits that leave one or zero characters start no search and leave the old
                // results on screen. For example, typing "kim" schedules a search after "ki" and
                // again after "kim", and the first is cancelled if the gap was under 500 ms.
                if(s.length() > 1) { //글자가 1글자를 초과할때만 검색결과를 보여준다
                    final String theText = s.toString();
                    timer.cancel();
                    // A cancelled Timer cannot schedule again, so a fresh one is needed for each
                    // search.
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // Rows are gathered here off the UI thread and copied into the
                                    // adapter only in the runOnUiThread block at the end.
                                    final ArrayList<String[]> rows = new ArrayList<String[]>();

                                    String URLsearchText = "";
                                    try {
                                        // Encoding makes the query fit in the URL path, e.g. "ab
                                        // c" becomes "ab+c"; if encoding threw, URLsearchText
                                        // would stay empty.
                                        URLsearchText = URLEncoder.encode(theText,"utf-8");
                                    } catch (Exception exException) {
                                        exException.printStackTrace();
                                    }

                                    theURL = "https://search.chatservice.example/search/"+URLsearchText; //검색용 URL
                                    String resultString = "";
                                    HttpClient client = new DefaultHttpClient();
                                    HttpPost post = new HttpPost(theURL);

                                    //텍스트값 받아오기
                                    try {
                                        // On a network failure resultString stays empty, which
                                        // then fails JSON parsing and leaves rows empty, so the
                                        // list ends up cleared.
                                        HttpResponse response = client.execute(new HttpGet(theURL));
                                        resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
                                    } catch (ClientProtocolException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Each search has a client of its own, closed once read.
                                    client.getConnectionManager().shutdown();

                                    //텍스트값 들어옴

                                    //검색결과 없을 때 토스트 하나 띄워줌
                                    if(resultString.equals("[]")){
                                        // Only the exact body "[]" triggers the no-result toast;
                                        // that empty array still reaches the clearing step below.
                                        runOnUiThread(new Runnable(){
                                            public void run(){
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.make_private_message_activity_toast1), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    //JSONArray바꾸기
                                    JSONArray recvDataJSONArray = null;
                                    try {
                                        recvDataJSONArray = new JSONArray(resultString);
                                        // Each element must have id, nick, title, game and live,
                                        // or getString throws, the remaining elements are skipped
                                        // and the rows already added are kept.
                                        for(int i = 0; i < recvDataJSONArray.length(); i++){
                                            JSONObject dataJSONObject = recvDataJSONArray.getJSONObject(i);
                                            String ID = dataJSONObject.getString("id");
                                            String nick = dataJSONObject.getString("nick");
                                            String title = dataJSONObject.getString("title");
                                            String game = dataJSONObject.getString("game");
                                            //라이브 여부
                                            String live = dataJSONObject.getString("live");

                                            // pic is optional; without it the picture URL ends in
                                            // the id and a slash, followed by the thumbnail query.
                                            String pic = "";
                                            //프로필 파일 이름이고 없을 수도 있다
                                            if(dataJSONObject.has("pic")){
                                                pic = dataJSONObject.getString("pic");
                                            }

                                            // Values can arrive wrapped as ["abc"]; stripping
                                            // leaves abc. live has only its brackets removed.
                                            String cleanNick = nick.replace("[\"","").replace("\"]","");
                                            String cleanTitle = title.replace("[\"","").replace("\"]","");
                                            String cleanGame = game.replace("[\"","").replace("\"]","");
                                            String cleanLive = live.replace("[","").replace("]","");
                                            // The picture URL is built from the user id and the
                                            // cleaned file name, e.g. id 42 with pic ["a.png"]
                                            // gives .../propic/42/a.png?thumbnail=true.
                                            String cleanPic = "https://fd.chatservice.example/propic/"+ID+"/"+pic.replace("[\"","").replace("\"]","")+"?thumbnail=true";

                                            // Row layout is {id, nickname, pictureUrl}, matching
                                            // the argument order of MakeMessageListAdapter.add.
                                            rows.add(new String[]{ID,cleanNick,cleanPic});
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The adapter backs the ListView, so it is changed and the
                                    // change announced on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing and refilling in one UI-thread step
                                            // replaces the previous results as a whole, so the
                                            // list does not mix two searches.
                                            makeMessageListAdapter.clear(); // 다 날린다
                                            for (String[] row : rows) makeMessageListAdapter.add(row[0], row[1], row[2]);
                                            // UI 변경을 수행하는 코드 작성
                                            makeMessageListAdapter.notifyDataSetChanged(); //어댑터에게 “내가 바뀌었어”라고 알려줌
                                        }
                                    });
                                }
                            },
                            DELAY
                    );

                }
            }
        });

        makeChatMessageEditText = findViewById(R.id.makeChatMessageEditText);
        makeChatMessageButton = findViewById(R.id.makeChatMessageButton);
        makeChatMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String editText = makeChatMessageEditText.getText().toString();
                // The checks run in order, first no target and then an empty message; either case
                // only prints to standard output and leaves the button visible.
                if(selectedUserID.equals("")){
                    System.out.println("상대방을 선택해 주세요.");
                }else if(editText.equals("")){
                    System.out.println("메시지를 작성해 주세요."+editText);
                }else{
                    System.out.println("오케이"+editText);
                    // Hiding the button stops a second tap from sending the same message again;
                    // nothing in this class shows it again.
                    makeChatMessageButton.setVisibility(View.GONE);
                    //입력값은 JS 문자열로 이스케이프해서 넣는다
                    makeChatHiddenWebView.loadUrl("javascript:primus.send('private_send_member',{msg:" + JSONObject.quote(editText) + ",members:["+ JSONObject.quote(selectedUserID)+"]})");

                }

            }
        });

        Button makeChatBackButton = findViewById(R.id.makeChatBackButton);
        makeChatBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This runs after makeChatSelectedTextView is looked up, because selectID writes to it;
        // the search box is hidden because the target is already fixed.
        if(fromProfile){
            searchUserEditText.setVisibility(View.GONE);
            selectID(otherID, othersNick);
        }

    }
    //선택된 아이디 MakePrivateMessageActivity에 저장하고 TextView업데이트
    public void selectID(String ID, String nick){

        // Overwrites any earlier choice; only the id is used when sending, and the nickname only
        // labels the selection.
        selectedUserID = ID;
        makeChatSelectedTextView.setVisibility(View.VISIBLE);
        makeChatSelectedTextView.setText(getResources().getString(R.string.make_private_message_activity_text1)+nick);

    }

    public void goToChatRoom(String uuid){
        // finish is called first so that going back from the chat room skips this screen; the new
        // activity gets the room's id as the "uuid" extra.
        finish();
        Intent intent = new Intent(getApplicationContext(), PrivateMessageChatRoom.class).putExtra("uuid", uuid);
        startActivity(intent);

    }


}
