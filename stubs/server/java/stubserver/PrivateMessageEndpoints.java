/*
 * Part of the backend replacement (stubs/server): the private messages. It stands in for the
 * service's hidden page /m/hidden/private (m.* hosts), which the app loads in an invisible WebView,
 * drives through javascript: URLs calling primus.send(event, data), and hears through its bridge
 * "android". Here that page in its plainest working form: its primus object sends each event as a
 * websocket frame {"event", "data"} to /m/hidden/private/socket and hands each frame it gets,
 * {"call", "data"}, to the bridge method named by "call" (when the bridge has it) with the data as
 * JSON text. The socket keeps the private-message state in memory (rooms with their members, and
 * their messages with their times) and answers private_send_member, private_read_room,
 * private_send, load_profile and private_list_room from it; a new message goes to the pages of the
 * room's other members as receivePush. The identity is the session user of the upgrade request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class PrivateMessageEndpoints {
    private PrivateMessageEndpoints() {
    }

    /** Message times as the chat room reads them: UTC, yyyy-MM-ddTHH:mm:ss.SSSZ. */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>private</title></head><body><script>"
            + "var primus=(function(){var ws,queue=[],opened=false;"
            + "function open(){ws=new WebSocket('wss://'+location.host+'/m/hidden/private/socket');"
            + "ws.onopen=function(){var again=opened;opened=true;while(queue.length)ws.send(queue.shift());"
            + "if(again)android.reconnected();else android.connected();};"
            + "ws.onmessage=function(e){var m=JSON.parse(e.data);if(android[m.call])android[m.call](JSON.stringify(m.data));};"
            + "ws.onerror=function(){android.onError('socket error');};"
            + "ws.onclose=function(){android.closed();setTimeout(open,3000);};}"
            + "open();"
            + "return {send:function(event,data){var f=JSON.stringify({event:event,data:data});"
            + "if(ws.readyState==1)ws.send(f);else queue.push(f);}};})();"
            + "</script></body></html>";

    /** A conversation: its members' user ids and its messages ({by, msg, stamp}), oldest first. */
    static final class Room {
        String uuid;
        final Set<String> members = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    static void register(Router router) {
        // Rooms by uuid, the one with the latest message last; and the open pages.
        final Map<String, Room> rooms = new LinkedHashMap<>();
        final List<Page> pages = new ArrayList<>();

        router.on("GET", "/m/hidden/private", call -> Router.text(200, "text/html; charset=utf-8", PAGE));

        router.on("GET", "/m/hidden/private/socket", call -> {
            State.User user = call.sessionUser();
            return new MockResponse().withWebSocketUpgrade(new Page(call.state, user == null ? null : user.id, rooms, pages));
        });
    }

    /** One open page's socket. All work runs under the state lock. */
    static final class Page extends WebSocketListener {
        final State state;
        final String userId;
        final Map<String, Room> rooms;
        final List<Page> pages;
        WebSocket socket;

        Page(State state, String userId, Map<String, Room> rooms, List<Page> pages) {
            this.state = state;
            this.userId = userId;
            this.rooms = rooms;
            this.pages = pages;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (state) {
                socket = webSocket;
                pages.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (state) {
                try {
                    JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
                    handle(frame.get("event").getAsString(), frame.get("data"));
                } catch (RuntimeException e) {
                    send("onError", "bad frame: " + e);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (state) {
                pages.remove(this);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (state) {
                pages.remove(this);
            }
        }

        void send(String call, Object data) {
            socket.send(Router.gson().toJson(Router.map("call", call, "data", data)));
        }

        private void handle(String event, JsonElement data) {
            State.User me = userId == null ? null : state.users.get(userId);
            if (me == null || me.withdrawn) {
                send("onError", "not signed in");
                return;
            }
            switch (event) {
                case "private_send_member": {
                    // {msg, members:[ids]}: the room of me and those members (an existing one with
                    // exactly these members, else a new one) gets the message.
                    Set<String> members = new LinkedHashSet<>();
                    members.add(me.id);
                    JsonArray ids = field(data, "members").isJsonArray() ? field(data, "members").getAsJsonArray() : new JsonArray();
                    for (JsonElement id : ids) {
                        State.User u = state.users.get(id.getAsString());
                        if (u != null && !u.withdrawn) members.add(u.id);
                    }
                    String msg = text(data, "msg");
                    if (members.size() < 2 || msg.isEmpty()) {
                        send("onError", "no member or no message");
                        return;
                    }
                    Room room = null;
                    for (Room r : rooms.values()) if (r.members.equals(members)) room = r;
                    if (room == null) {
                        room = new Room();
                        room.uuid = UUID.randomUUID().toString();
                        room.members.addAll(members);
                    }
                    add(room, me.id, msg);
                    send("private_send_member_res", Router.map("uuid", room.uuid));
                    break;
                }
                case "private_read_room": {
                    Room room = myRoom(me, text(data, "uuid"));
                    if (room != null) {
                        send("private_read_room_res", Router.map("me", me.id, "members", room.members, "list", room.messages));
                    }
                    break;
                }
                case "private_send": {
                    Room room = myRoom(me, text(data, "target"));
                    String msg = text(data, "msg");
                    if (room != null && !msg.isEmpty()) add(room, me.id, msg);
                    break;
                }
                case "load_profile": {
                    // The member's id, as a number or a string.
                    State.User u = data != null && data.isJsonPrimitive() ? state.users.get(data.getAsString()) : null;
                    if (u == null) send("onError", "no such member");
                    else send("load_profile_res", Router.map("member", u.id, "nick", u.nick, "pic", String.valueOf(u.pic)));
                    break;
                }
                case "private_list_room": {
                    // My rooms, latest message first: members with nick and picture, last message.
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Room room : rooms.values()) {
                        if (!room.members.contains(me.id)) continue;
                        List<Map<String, Object>> members = new ArrayList<>();
                        for (String id : room.members) {
                            State.User u = state.users.get(id);
                            members.add(Router.map("id", id, "nick", u.nick, "pic", String.valueOf(u.pic)));
                        }
                        Map<String, Object> last = room.messages.get(room.messages.size() - 1);
                        list.add(0, Router.map("uuid", room.uuid, "members", members,
                                "by", last.get("by"), "msg", last.get("msg"), "stamp", last.get("stamp")));
                    }
                    send("private_list_room_res", Router.map("me", me.id, "list", list));
                    break;
                }
                default:
                    send("onError", "unknown event " + event);
            }
        }

        /** The room of that uuid if I am one of its members; else tells the page and gives null. */
        private Room myRoom(State.User me, String uuid) {
            Room room = rooms.get(uuid);
            if (room != null && room.members.contains(me.id)) return room;
            send("onError", "no such room");
            return null;
        }

        /** Adds a message now, makes the room the latest, and pushes it to the other members' pages. */
        private void add(Room room, String by, String msg) {
            Map<String, Object> message = Router.map("by", by, "msg", msg, "stamp", STAMP.format(Instant.now()));
            room.messages.add(message);
            rooms.remove(room.uuid);
            rooms.put(room.uuid, room);
            Map<String, Object> push = new LinkedHashMap<>(message);
            push.put("uuid", room.uuid);
            for (Page page : new ArrayList<>(pages)) {
                if (page.userId != null && !page.userId.equals(by) && room.members.contains(page.userId)) {
                    page.send("receivePush", push);
                }
            }
        }

        private static JsonElement field(JsonElement data, String key) {
            JsonElement value = data != null && data.isJsonObject() ? data.getAsJsonObject().get(key) : null;
            return value == null ? com.google.gson.JsonNull.INSTANCE : value;
        }

        private static String text(JsonElement data, String key) {
            JsonElement value = field(data, key);
            return value.isJsonPrimitive() ? value.getAsString() : "";
        }
    }
}
