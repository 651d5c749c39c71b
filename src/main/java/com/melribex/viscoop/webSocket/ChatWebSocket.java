/*
 * Holds one chat WebSocket connection: it reads a stored session cookie, opens the socket with it,
 * sends JSON commands for a chat room and turns incoming JSON frames into calls on a
 * ChatInterface. The required order is initWebSocket, which finds the cookie and builds the
 * client, then startWebSocket, then setRoomNumber before any send that carries the room. Every
 * outgoing frame is an object with an "action" string and a "data" value, and each send method
 * silently does nothing while webSocket is still null. Incoming text frames go through the inner
 * listener, which switches first on "action" and, for "message", on data.type, building Chat,
 * Quiz, QuizResult or Member objects for the matching callback. Closing and failure both end in
 * closedSocket, told apart by the code.
 */
package com.melribex.viscoop.webSocket;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Chat;
import com.melribex.viscoop.model.Member;
import com.melribex.viscoop.model.quiz.Quiz;
import com.melribex.viscoop.model.quiz.QuizResult;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatWebSocket {

    /**
     * Used both to read the default SharedPreferences and to resolve string resources when the
     * listener builds moderation messages.
     */
    private Context context;
    /**
     * The full "viscoop=..." cookie string found by initWebSocket; it stays null if the stored set
     * has no such entry, and startWebSocket sends it as the cookie header value.
     */
    private String viscoopCookie;
    /**
     * Built in initWebSocket and null until then, so calling startWebSocket first throws a
     * NullPointerException at newWebSocket.
     */
    private OkHttpClient client;
    /**
     * Key under which the cookie string set is kept in the default SharedPreferences; only read
     * here.
     */
    public static final String PREF_COOKIES = "PREF_COOKIES";

    /**
     * Set by startWebSocket and never cleared; every send checks it for null, so calls made before
     * startWebSocket are dropped without error.
     */
    private WebSocket webSocket;

    /**
     * Room id put into most outgoing frames; if it is still null when a frame is built, org.json
     * leaves the key out, so sendLiveNow, for example, then sends data as an empty object.
     */
    private String roomNumber;

    /**
     * Receiver of everything the listener decodes; its methods are invoked on OkHttp's socket
     * thread, not the main thread, so implementations have to move UI work themselves.
     */
    public interface ChatInterface {

        /**
         * Gets the raw text of every text frame, called after the typed callback, even when the
         * action is unknown or parsing stopped on a JSONException.
         */
        void getMessage(String chatData);

        void getNormalMessage(Chat chatData);

        void getInMessage(Chat chatData);

        void getSilenceMessage(Chat chatData);

        void getHeartReceived(Chat chatData);

        void getDonateReceived(Chat chatData);

        /**
         * Both values are the strings found under "isLive" and "lcst" in a wowlive frame, passed
         * on unparsed.
         */
        void getIsLiveInformation(String isLive, String lcst);

        /**
         * memberList holds only entries that had an "id" and all four fields; managerList and
         * banList are handed over as raw JSON.
         */
        void getMemberList(List<Member> memberList, JSONArray managerList, JSONObject banList);

        void getQuizData(Quiz quizData);

        void getSazafu(Chat chatData);

        void getQuizResultData(QuizResult quizResultData);

        void getLikedMessage(Chat chatData);

        /**
         * Reached from onClosing with the peer's reason and code, and from onFailure with the
         * throwable's message, which may be null, and 1006.
         */
        void closedSocket(String str, int code);

        void getHubMessage(Chat chatData);
    }

    private ChatInterface chatInterface;

    public ChatWebSocket(Context context, ChatInterface chatInterface) {
        this.context = context;
        this.chatInterface = chatInterface;
    }

    /**
     * Takes the first stored cookie starting with "viscoop="; set iteration order is not defined,
     * so if several match, which one wins is not fixed. Must run before startWebSocket.
     */
    public void initWebSocket() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> cookies = sp.getStringSet(PREF_COOKIES, new HashSet<String>());
        for (String cookie : cookies) {
            if (cookie.startsWith("viscoop=")) {
                viscoopCookie = cookie;
                break;
            }
        }
        client = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(context)); // VERY VERY IMPORTANT
        builder.addInterceptor(new ReceivedCookiesInterceptor(context)); // VERY VERY IMPORTANT
        client = builder.build();
    }

    /**
     * Returns at once after queuing the connection; the outcome arrives later at the listener's
     * onOpen or onFailure.
     */
    public void startWebSocket() {
        // OkHttp's Headers.of rejects a null value, so when no cookie was found (viscoopCookie
        // null) this method throws before any connection attempt.
        Map<String, String> tokens = new HashMap<>();
        tokens.put("cookie", viscoopCookie);
        Headers headers = Headers.of(tokens);

        Request request = new Request.Builder()
                .url("wss://chat.example/x/newchat/websocket/")
                .headers(headers)
                .build();
        // Only header names are logged, the cookie value stays out of the log
        Log.e("COOKIE RESULT", request.headers().names() + "");
        EchoWebSocketListener listener = new EchoWebSocketListener();
        webSocket = client.newWebSocket(request, listener);

        // Shutting down the dispatcher's executor lets the already queued socket connection
        // proceed, but this client then accepts no further asynchronous calls, so reconnecting
        // needs initWebSocket again to build a new client.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Only stored; it affects frames built after this call, not ones already sent.
     */
    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    /**
     * Sends the nickname URL-encoded as UTF-8, so "a b" becomes "a+b"; should encoding throw, the
     * raw nickname is sent instead.
     */
    public void enterRoom(String nickname) {
        String result = nickname;
        try {
            result = URLEncoder.encode(nickname, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (webSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "enterRoom");
                jsonObject.put("data", result);
                webSocket.send(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends {"action":"livenow","data":{"room":roomNumber}}; accumulate on a fresh object behaves
     * like put.
     */
    public void sendLiveNow() {
        if (webSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("action", "livenow");
                JSONObject room = new JSONObject();
                room.put("room", roomNumber);
                jsonObject.put("data", room);
                webSocket.send(jsonObject.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

    }

    /**
     * Unlike sendLiveNow, data here is the bare room string rather than an object; member data
     * arriving in a getmemberlist frame reaches ChatInterface.getMemberList.
     */
    public void getMemberList() {
        if (webSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("action", "loadmemberlist");
                jsonObject.accumulate("data", roomNumber);
                webSocket.send(jsonObject.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Starts a normal close with code 1000; webSocket is kept, so later sends still pass the null
     * check and OkHttp's send just returns false, which nothing reads.
     */
    public void closeWebSocket() {
        if (webSocket != null) {
            webSocket.close(EchoWebSocketListener.NORMAL_CLOSURE_STATUS, "ANDROID CLOSE");
        }
    }

    /**
     * Frame shape is {"action":"message","data":{...}} with type "message", stamp in epoch
     * milliseconds and a fixed guid string; incoming frames of this type are read in the
     * listener's "message" case.
     */
    public void sendMessage(String chat, String color) {
        if (webSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "message");
                JSONObject chatJSONObject = new JSONObject();
                chatJSONObject.put("type", "message");
                chatJSONObject.put("color", color);
                chatJSONObject.put("msg", chat);
                chatJSONObject.put("stamp", System.currentTimeMillis());
                chatJSONObject.put("room", roomNumber);
                chatJSONObject.put("guid", "android-GUID");

                jsonObject.put("data", chatJSONObject);
                System.out.println("DSJF : " + jsonObject.toString());
                webSocket.send(jsonObject.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Uses the same keys the listener's "quiz" case reads, so both sides must change together; if
     * a getter returns null its key is omitted, and that listener then fails on the missing key
     * unless it is one of the four answer texts.
     */
    public void sendQuiz(Quiz quiz) {
        if (webSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "message");
                JSONObject chatJSONObject = new JSONObject();
                chatJSONObject.put("type", "quiz");
                chatJSONObject.put("room", roomNumber);
                chatJSONObject.put("stamp", System.currentTimeMillis());
                chatJSONObject.put("quizType", quiz.getQuizType());
                chatJSONObject.put("quizCode", quiz.get_id());
                chatJSONObject.put("content", quiz.getContent());
                chatJSONObject.put("masterUserId", quiz.getUserId());
                chatJSONObject.put("masterMongoUserId", quiz.getMongoUserId());
                chatJSONObject.put("broadcastUuid", quiz.getBroadcastUuid());
                chatJSONObject.put("quizNumber", quiz.getQuizNumber());
                chatJSONObject.put("nick_name", quiz.getNick_name());
                chatJSONObject.put("multipleCorrectAnswer", quiz.getMultipleChoiceCorrectAnswer());
                chatJSONObject.put("simpleCorrectAnswer", quiz.getShortAnswerCorrectAnswer());
                chatJSONObject.put("answerOne", quiz.getAnswerOne());
                chatJSONObject.put("answerTwo", quiz.getAnswerTwo());
                chatJSONObject.put("answerThree", quiz.getAnswerThree());
                chatJSONObject.put("answerFour", quiz.getAnswerFour());
                chatJSONObject.put("count", quiz.getCount());
                chatJSONObject.put("reward", quiz.getReward());


                jsonObject.put("data", chatJSONObject);
                webSocket.send(jsonObject.toString());

                System.out.println("LKSDJFLFJKDS result : " + jsonObject);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Same frame as sendMessage except type "sazafu" and an extra noshow flag set to true.
     */
    public void sendSazafu(String chat, String color) {
        if (webSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "message");
                JSONObject chatJSONObject = new JSONObject();
                chatJSONObject.put("type", "sazafu");
                chatJSONObject.put("color", color);
                chatJSONObject.put("msg", chat);
                chatJSONObject.put("noshow", true);
                chatJSONObject.put("stamp", System.currentTimeMillis());
                chatJSONObject.put("room", roomNumber);
                chatJSONObject.put("guid", "android-GUID");

                jsonObject.put("data", chatJSONObject);
                webSocket.send(jsonObject.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Uses action "toheart2" with the room as target and count as amount, outside the "message"
     * envelope.
     */
    public void sendHeart(int count) {
        if (webSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "toheart2");
                JSONObject chatJSONObject = new JSONObject();
                chatJSONObject.put("target", roomNumber);
                chatJSONObject.put("amount", count);
                jsonObject.put("data", chatJSONObject);
                webSocket.send(jsonObject.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Sends action "message" whose data holds only target and amount, with no type, room or stamp
     * keys.
     */
    public void giveHeartReward(int reward, String targetMongoId) { // message
        if (webSocket != null) {
            try {
                System.out.println("SDKJFLDKSFJLKSDFJ " + targetMongoId);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "message");
                JSONObject chatJSONObject = new JSONObject();
                chatJSONObject.put("target", targetMongoId);
                chatJSONObject.put("amount", reward);
                jsonObject.put("data", chatJSONObject);
                webSocket.send(jsonObject.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    // quiz
    public void sendQuizResult(int reward, JSONArray userInfoList) {
        // Frame carries type "quizResult", room, stamp and reward alongside the winners' list.
        if (webSocket != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "message");
                JSONObject chatJSONObject = new JSONObject();
                chatJSONObject.put("type", "quizResult");
                chatJSONObject.put("room", roomNumber);
                chatJSONObject.put("stamp", System.currentTimeMillis());
                chatJSONObject.put("reward", reward);
                // The array travels as a string of its JSON text, matching the listener's
                // getString("userInfoList"); a null list throws NullPointerException out of the
                // method, since only JSONException is caught.
                chatJSONObject.put("userInfoList", userInfoList.toString());
                jsonObject.put("data", chatJSONObject);
                webSocket.send(jsonObject.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Sends action "loadrecomm" with the bare room string as data, the same shape as
     * getMemberList.
     */
    public void sendRecommend() {
        if (webSocket != null) {
            Log.e("WEBSOCKET", "SENDRECOMM");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", "loadrecomm");
                jsonObject.put("data", roomNumber);
                webSocket.send(jsonObject.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Turns socket events into ChatInterface calls; as an inner class it reads chatInterface and
     * context from the outer instance directly.
     */
    private final class EchoWebSocketListener extends WebSocketListener {
        /**
         * 1000 is the WebSocket normal-closure code, used both by closeWebSocket and when
         * answering a peer's close.
         */
        private static final int NORMAL_CLOSURE_STATUS = 1000;

        /**
         * Only logs; no frame is sent automatically when the connection opens.
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.e("WEBSOKET", "onOpen");
        }

        /**
         * A JSONException from a missing or mistyped key ends parsing for that frame, so its typed
         * callback is skipped and no partial object is delivered, but getMessage still runs; a
         * NumberFormatException from parsing bypic is not caught and leaves the method before
         * getMessage.
         */
        @Override
        public void onMessage(final WebSocket webSocket, final String text) {

            try {
                JSONObject jsonObject = new JSONObject(text);
                // Text that is not a JSON object or lacks "action" lands in the catch below.
                String action = jsonObject.getString("action");
                // Unknown actions fall to default and reach only getMessage.
                switch (action) {
                    case "message": {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String type = data.getString("type");
                        // A type matching no case here is ignored and likewise reaches only
                        // getMessage.
                        switch (type) {
                            case "message": {
                                Chat chat = new Chat();
                                chat.setType("message");
                                chat.setBy(data.getString("by"));
                                chat.setByid(data.getString("byid"));
                                // bypic arrives as a string of digits and is parsed to a long, so
                                // "1024" gives 1024L; a non-numeric value throws
                                // NumberFormatException.
                                chat.setBypic(Long.parseLong(data.getString("bypic")));
                                chat.setMsg(data.getString("msg"));
                                chat.setColor(data.getString("color"));
                                chatInterface.getNormalMessage(chat);
                            }
                            break;
                            case "in": {
                                Chat chat = new Chat();
                                chat.setType("in");
                                chat.setBy(data.getString("by"));
                                chatInterface.getInMessage(chat);
                            }
                            break;
                            case "quiz": {
                                Quiz quiz = new Quiz();
                                // The integer fields are read with getInt, which in org.json also
                                // accepts numeric strings such as "3".
                                quiz.setQuizType(data.getInt("quizType"));
                                quiz.set_id(data.getString("quizCode"));
                                quiz.setContent(data.getString("content"));
                                quiz.setUserId(data.getString("masterUserId"));
                                quiz.setMongoUserId(data.getString("masterMongoUserId"));
                                quiz.setBroadcastUuid(data.getString("broadcastUuid"));
                                quiz.setQuizNumber(data.getInt("quizNumber"));
                                quiz.setNick_name(data.getString("nick_name"));
                                quiz.setMultipleChoiceCorrectAnswer(data.getInt("multipleCorrectAnswer"));
                                quiz.setShortAnswerCorrectAnswer(data.getString("simpleCorrectAnswer"));
                                // The four answer texts are the only optional keys; when absent
                                // they are simply not set on the Quiz.
                                if (data.has("answerOne")) {
                                    quiz.setAnswerOne(data.getString("answerOne"));
                                }
                                if (data.has("answerTwo")) {
                                    quiz.setAnswerTwo(data.getString("answerTwo"));
                                }
                                if (data.has("answerThree")) {
                                    quiz.setAnswerThree(data.getString("answerThree"));
                                }
                                if (data.has("answerFour")) {
                                    quiz.setAnswerFour(data.getString("answerFour"));
                                }
                                quiz.setCount(data.getInt("count"));
                                quiz.setReward(data.getInt("reward"));
                                chatInterface.getQuizData(quiz);
                            }
                            break;
                            case "quizResult": {
                                QuizResult quizResult = new QuizResult();
                                quizResult.setReward(data.getInt("reward"));
                                // userInfoList stays a JSON text string here, mirroring
                                // sendQuizResult, which sent it through toString.
                                quizResult.setUserInfoList(data.getString("userInfoList"));
                                System.out.println("SDKJFLDKSFJLKSDFJ WS : " + quizResult.getUserInfoList());
                                chatInterface.getQuizResultData(quizResult);
                            }
                            break;
                            case "donated": {
                                Chat chat = new Chat();
                                chat.setType("donated");
                                chat.setBy(data.getString("by"));
                                chat.setByid(data.getString("byid"));
                                chat.setBypic(Long.parseLong(data.getString("bypic")));
                                chat.setItem_id(data.getString("item_id"));
                                chat.setItem_name(data.getString("item_name"));
                                chat.setAmount(data.getInt("amount"));
                                chat.setCombo(data.getInt("combo"));
                                chatInterface.getDonateReceived(chat);
                            }
                            break;
                            case "sazafu": {
                                Chat chat = new Chat();
                                chat.setType("sazafu");
                                chat.setBy(data.getString("by"));
                                chat.setByid(data.getString("byid"));
                                chat.setBypic(Long.parseLong(data.getString("bypic")));
                                chat.setMsg(data.getString("msg"));
                                chat.setColor(data.getString("color"));
                                chatInterface.getSazafu(chat);
                            }
                            break;
                            // Only msg is shown, and it goes to the same getSilenceMessage
                            // callback as the moderation cases below.
                            case "broad_caution": {
                                Chat chat = new Chat();
                                chat.setType("broad_caution");
                                chat.setMsg(data.getString("msg"));
                                chatInterface.getSilenceMessage(chat);
                            }
                            break;
                            case "changemanager": {
                                Chat chat = new Chat();
                                chat.setType("changemanager");
                                // off equal to 0 picks websocket_02 and any other value
                                // websocket_03; the text is by, websocket_01, to and that suffix
                                // joined with no separators.
                                if (data.getInt("off") == 0) {
                                    chat.setMsg(
                                            data.getString("by") + context.getString(R.string.websocket_01) + data.getString("to") +
                                                    context.getString(R.string.websocket_02));
                                } else {
                                    chat.setMsg(
                                            data.getString("by") + context.getString(R.string.websocket_01) + data.getString("to") +
                                                    context.getString(R.string.websocket_03));
                                }
                                chatInterface.getSilenceMessage(chat);
                            }
                            break;
                            case "kick": {
                                Chat chat = new Chat();
                                chat.setType("kick");
                                // Same by, websocket_01, to pattern ending in websocket_04, with
                                // no off flag to check.
                                chat.setMsg(data.getString("by") + context.getString(R.string.websocket_01) + data.getString("to") +
                                        context.getString(R.string.websocket_04));
                                chatInterface.getSilenceMessage(chat);
                            }
                            break;
                            case "ban": {
                                Chat chat = new Chat();
                                chat.setType("ban");
                                // off equal to 0 ends the text with websocket_05, any other value
                                // with websocket_06.
                                if (data.getInt("off") == 0) {
                                    chat.setMsg(data.getString("by") + context.getString(R.string.websocket_01) + data.getString("to") +
                                            context.getString(R.string.websocket_05));
                                } else {
                                    chat.setMsg(data.getString("by") + context.getString(R.string.websocket_01) + data.getString("to") +
                                            context.getString(R.string.websocket_06));
                                }
                                chatInterface.getSilenceMessage(chat);
                            }
                            break;
                            case "ignore": {
                                Chat chat = new Chat();
                                chat.setType("ignore");
                                // Unlike the cases above, only the target name is used: to
                                // followed by websocket_07 when off is 0, otherwise websocket_08.
                                if (data.getInt("off") == 0) {
                                    chat.setMsg(data.getString("to") + context.getString(R.string.websocket_07));
                                } else {
                                    chat.setMsg(data.getString("to") + context.getString(R.string.websocket_08));
                                }
                                chatInterface.getSilenceMessage(chat);
                            }
                            break;
                            case "liked": { // by to
                                Chat chat = new Chat();
                                chat.setType("liked");
                                // Built like the moderation texts with websocket_09, but delivered
                                // through getLikedMessage rather than getSilenceMessage.
                                chat.setMsg(data.getString("by") + context.getString(R.string.websocket_01) + data.getString("to") + context.getString(R.string.websocket_09));
                                chatInterface.getLikedMessage(chat);
                            }
                            break;
                            case "hub-message":
                            {
                                Log.e("DSFKHJZX", "hub-message");
                                Chat chat = new Chat();
                                chat.setType("hub-message");
                                // Reads platform but no bypic, unlike plain messages, so the Chat
                                // carries no picture id.
                                chat.setPlatform(data.getString("platform"));
                                chat.setBy(data.getString("by"));
                                chat.setByid(data.getString("byid"));
                                chat.setColor(data.getString("color"));
                                chat.setMsg(data.getString("msg"));
                                chatInterface.getHubMessage(chat);
                            }
                            break;
                        }
                    }
                    break;
                    // Heart frames use a top-level action instead of the message envelope; the
                    // sender's name comes from "nick" and is stored as by.
                    case "sendheart2": {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Chat chat = new Chat();
                        chat.setType("heart");
                        chat.setCount(data.getInt("count"));
                        chat.setBy(data.getString("nick"));
                        chat.setAmount(data.getInt("amount"));
                        chatInterface.getHeartReceived(chat);
                    }
                    break;
                    case "wowlive": {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getString in org.json turns numbers and booleans into their string form,
                        // so a JSON true arrives as "true".
                        chatInterface.getIsLiveInformation(data.getString("isLive"), data.getString("lcst"));
                    }
                    break;
                    case "getmemberlist": {
                        // managerlist, banlist and memberlist must all be present with these
                        // types, or the whole frame is dropped before any member is read.
                        JSONArray managerList = jsonObject.getJSONObject("data").getJSONArray("managerlist");
                        JSONObject banList = jsonObject.getJSONObject("data").getJSONObject("banlist");
                        JSONArray memberListJsonArray = jsonObject.getJSONObject("data").getJSONArray("memberlist");
                        List<Member> memberList = new ArrayList<Member>();
                        for (int i = 0; i < memberListJsonArray.length(); i++) {
                            // Each entry is parsed in its own try, so a bad entry is skipped and
                            // the rest still load; entries without "id" are skipped silently, so
                            // of three entries where the second lacks id, two Members are
                            // delivered in order.
                            try {
                                Member member = new Member();
                                if (memberListJsonArray.getJSONObject(i).has("id")) {
                                    member.setId(memberListJsonArray.getJSONObject(i).getString("id"));
                                    member.setNick(memberListJsonArray.getJSONObject(i).getString("nick"));
                                    member.setPic(memberListJsonArray.getJSONObject(i).getString("pic"));
                                    member.setMaster(memberListJsonArray.getJSONObject(i).getString("master"));
                                    memberList.add(member);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        chatInterface.getMemberList(memberList, managerList, banList);
                    }
                    break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            chatInterface.getMessage(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Log.e("WEBSOKET", "onOpen");
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.e("WEBSOKET", "onClosing");
            chatInterface.closedSocket(reason, code);
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Reached when connecting fails or an open connection breaks; the outer webSocket
            // field is not cleared here.
            Log.e("WEBSOKET", "onFailure");
            try {
                t.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The socket is gone with no close frame: 1006, the code for an abnormal closure.
            chatInterface.closedSocket(t.getMessage(), 1006);
        }
    }
}
