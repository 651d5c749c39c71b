/*
 * Receives callbacks from a chat room's hidden WebView script and forwards them to the running
 * PrivateMessageChatRoom through its static instance. Once the socket reports it is connected, the
 * bridge asks for the room by uuid. The reply fills in both user ids, requests their profiles and
 * shows the message list half a second later. Profile replies and push notices are passed straight
 * on to the room.
 */
package com.melribex.viscoop.activity.privateMessage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melribex.viscoop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriMsgSecondWebBridge {

    Activity activity;
    WebView webView;
    /**
     * Room id sent with the read request; it stays fixed for the bridge's lifetime.
     */
    String uuid;


    public PriMsgSecondWebBridge(Activity activity, WebView webView, String uuid) {
        this.activity = activity;
        this.webView = webView;
        this.uuid = uuid;

    }

    @JavascriptInterface //시큐리티 관련
    public void private_read_room_res(String result) {
        final PrivateMessageChatRoom PMCR = PrivateMessageChatRoom.instance;

        // 들어오는 것은 그냥 딕셔너리 형태의 데이터임
        //JavaScript에서 Java함수 호출하는 부분
        try {
            JSONObject json = new JSONObject(result);

            final String myId = json.getString("me");
            PMCR.MyID = myId;
            PMCR.getUsersInfomation(myId);

            // In a two-member room, whichever of the first two entries is not me is the other
            // party, e.g. members ["a","b"] with me "b" gives "a". Without members, OtherId is set
            // to a string resource instead.
            if(json.has("members")){
                JSONArray members = json.getJSONArray("members");
                String otherId;
                if(members.get(0).equals(myId)){
                    otherId = members.get(1).toString();
                }else{
                    otherId = members.get(0).toString();
                }
                PMCR.OtherId = otherId;
                PMCR.getUsersInfomation(otherId);
            }else{
                PMCR.OtherId = activity.getResources().getString(R.string.private_second_webbridge_text1);
            }

            //채팅 정리 해주는 부분
            final JSONArray list = json.getJSONArray("list");

            // Shows the list 500 ms later, on the UI thread, which alone may change the list.
            new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg){
                    super.handleMessage(msg);
                    //0.5초 뒤 목록 표시
                    PMCR.getList(list);
                }
            }.sendEmptyMessageDelayed(0,500);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //상대 정보 받아오는 브릿지
    @JavascriptInterface //시큐리티 관련
    public void load_profile_res(String result) {
        PrivateMessageChatRoom instance = PrivateMessageChatRoom.instance;
        try {
            JSONObject json = new JSONObject(result);

            // A missing member, nick or pic makes getString throw, and the profile is then not
            // set.
            instance.setUsersInformation(json.getString("member"),json.getString("nick"),json.getString("pic"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //푸쉬를 받으면 동작함
    @JavascriptInterface
    public void receivePush(String result) {
        PrivateMessageChatRoom.instance.loadChatDataAgain();
    }

    @JavascriptInterface
    public void connected() {
        // JavaScript interface calls arrive off the UI thread, and WebView methods must run on it,
        // so the read request is posted to the view.
        webView.post(new Runnable() {
            @Override
            public void run() {
                String theCommand = "javascript:primus.send('private_read_room',{uuid:"+JSONObject.quote(uuid)+"})";
                webView.loadUrl(theCommand);
            }
        });
    }

    @JavascriptInterface
    public void closed() {

    }
    @JavascriptInterface
    public void reconnected() {
        System.out.println("쪽찌 2 reconnected");
    }
    @JavascriptInterface
    public void onError(String s) {
        System.out.println("쪽찌 2 onError"+s);
    }
}
