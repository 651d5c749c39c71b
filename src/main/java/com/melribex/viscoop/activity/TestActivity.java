/*
 * Activity for trying out the chat websocket by hand. onCreate loads the persisted cookies, keeps
 * the one named "viscoop" and builds an OkHttp client with 30-second timeouts and a cookie jar
 * over the same store. Start opens the socket with that cookie as a header, and the listener
 * appends every incoming frame and close or failure note to the output view. The Enter room and
 * Send buttons push JSON messages, but only once Start has created the socket.
 */
package com.melribex.viscoop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.MyApplication;
import com.melribex.viscoop.R;
import com.melribex.viscoop.retrofit.PersistentCookieStore;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {

    private Button start;
    private TextView output;
    private EditText msgEditText;
    private Button sendButton;

    private OkHttpClient client;
    private WebSocket webSocket;

    /**
     * Stays null when no stored cookie is named "viscoop"; start() dereferences it, so Start needs
     * that cookie to be present.
     */
    private HttpCookie viscoopCookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        start = findViewById(R.id.start);
        output = findViewById(R.id.output);

        PersistentCookieStore myCookieStore = new PersistentCookieStore(MyApplication.getMyApplication());
        CookieManager cookieManager = new CookieManager(myCookieStore, CookiePolicy.ACCEPT_ALL);
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        // If several cookies share the name, the last one in the list is kept.
        for (int i=0; i<cookies.size(); i++) {
            if(cookies.get(i).getName().equals("viscoop")) {
                viscoopCookie = cookies.get(i);
            }
        }

        client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .build();

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        findViewById(R.id.enterRoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterRoom();
            }
        });

        msgEditText = findViewById(R.id.msgEditText);
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text only gates sending; the payload below is a fixed message with a
                // fixed colour, room and guid.
                if(msgEditText.getText().toString().equals("") || webSocket == null) return;
                System.out.println("SENDDDDDD");

                try {
                    JSONObject message = new JSONObject();
                    message.put("action", "message");

                    JSONObject data = new JSONObject();

                    data.put("type", "message");
                    data.put("color", "2fc4e9");
                    data.put("msg", "hohooho");
                    // Milliseconds since the epoch at the moment of sending.
                    data.put("stamp", System.currentTimeMillis());
                    data.put("room", "1023");
                    data.put("guid", "randomGUID");

                    message.put("data", data);

                    webSocket.send(message.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void start(){
        Map<String, String> mapHeaders = new HashMap<>();
        // The stored session goes as a Cookie header, e.g. "Cookie: viscoop=abc;".
        mapHeaders.put("Cookie", viscoopCookie.getName() + "=" + viscoopCookie.getValue() + ";");
        Headers headers = Headers.of(mapHeaders);
        Request request = new Request.Builder().url("wss://castapp.example/x/newchat/websocket/").headers(headers).build();
        EchoWebSocketListener listener = new EchoWebSocketListener();
        webSocket = client.newWebSocket(request, listener);

        // Shutting down the dispatcher's executor lets the already queued connection run but makes
        // the pool reject work queued later through this client.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * OkHttp calls these methods on its own threads, which is why every update goes through
     * output().
     */
    private final class EchoWebSocketListener extends WebSocketListener {
        /**
         * 1000 is the WebSocket normal-closure status code.
         */
        private static final int NORMAL_CLOSURE_STATUS = 1000;
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            System.out.println("awkfjakelwfj " + response.message());
            System.out.println("awkfjakelwfj " + response.body());
        }
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            output("Receiving : " + text);
        }
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            output("Receiving bytes : " + bytes.hex());
        }
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close frame with a normal close before reporting the code and
            // reason.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            output("Closing : " + code + " / " + reason);

        }
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            output("Error : " + t.getMessage());
        }
    }

    private void output(final String txt) {
        // Switches to the UI thread because the listener callbacks arrive off it. Each message is
        // appended after a blank line, so the view keeps the full history.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                output.setText(output.getText().toString() + "\n\n" + txt);
            }
        });
    }

    private void enterRoom(){
        // Does nothing until Start has created a socket.
        if(webSocket != null){
            try {
                JSONObject message = new JSONObject();
                message.put("action", "enterRoom");

                // The room is sent as an already percent-encoded string, exactly as it stands.
                message.put("data", "%ED%98%B8%EB%86%80%EB%A3%B0%EB%A3%A8tv");

                webSocket.send(message.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes with status 1000 and reason "BYE" only if Start ever opened a socket.
        if(webSocket != null)
            webSocket.close(EchoWebSocketListener.NORMAL_CLOSURE_STATUS, "BYE");
    }
}
