/*
 * Part of the backend replacement (stubs/server): the chat rooms of one server run. It keeps the
 * open chat connections and which room each has entered, answers the websocket frames the app
 * sends (enterRoom, livenow, message, toheart2, loadmemberlist) from the state, records who enters
 * a live broadcast's room (the broadcast's report), and sends the
 * moderation notices when the HTTP chat calls change a room, and the gift notices of the shop host.
 * All methods run under the state lock.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatHub {

    /** How long /s/chat/silence keeps a member from speaking in the room. */
    static final long SILENCE_MS = 60_000L;
    /** Close codes (application range) for connections pushed out of a room. */
    static final int CLOSE_KICKED = 4001;
    static final int CLOSE_BANNED = 4003;

    private final List<ChatConnection> connections = new ArrayList<>();
    /** Per room: the owner's followers already announced, to notice new follows ("liked"). */
    private final Map<String, Set<String>> knownFollowers = new LinkedHashMap<>();
    private State state;

    /** The hub of each server run's state, for the calls of other hosts that tell a room something. */
    private static final Map<State, ChatHub> HUBS = new java.util.WeakHashMap<>();

    /** The state of this server run (all calls share one). */
    void bind(State state) {
        if (this.state != null) return;
        this.state = state;
        synchronized (HUBS) {
            HUBS.put(state, this);
        }
    }

    /** The chat of the given state's server run, or null before anything reached the chat. */
    static ChatHub of(State state) {
        synchronized (HUBS) {
            return HUBS.get(state);
        }
    }

    void add(ChatConnection connection) {
        if (!connections.contains(connection)) connections.add(connection);
    }

    void remove(ChatConnection connection) {
        connections.remove(connection);
    }

    // ------------------------------------------------------------------ frames from the app

    void handle(ChatConnection from, String text) {
        JsonObject frame;
        try {
            JsonElement element = new JsonParser().parse(text);
            if (element == null || !element.isJsonObject()) return;
            frame = element.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String action = string(frame, "action", "");
        JsonElement data = frame.get("data");
        switch (action) {
            case "enterRoom":
                enterRoom(from, data);
                break;
            case "livenow":
                liveNow(from, data);
                break;
            case "message":
                if (data != null && data.isJsonObject()) message(from, data.getAsJsonObject());
                break;
            case "toheart2":
                if (data != null && data.isJsonObject()) heart(from, data.getAsJsonObject());
                break;
            case "loadmemberlist":
                memberList(from, data);
                break;
            default:
                // loadrecomm and others have no answer the app reads.
                break;
        }
    }

    /** enterRoom: data is the URL-encoded nickname of the channel owner. */
    private void enterRoom(ChatConnection from, JsonElement data) {
        String owner = primitive(data);
        if (owner == null) return;
        String nick = owner;
        try {
            nick = URLDecoder.decode(owner, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
        State.User ownerUser = userByNick(nick);
        if (ownerUser == null) ownerUser = userByNick(owner);
        if (ownerUser == null) ownerUser = state.users.get(nick);
        if (ownerUser == null || !state.channels.containsKey(ownerUser.id)) return;
        String roomId = ownerUser.id;
        State.User user = from.user();
        if (user != null && (state.room(roomId).bans.contains(user.id))) {
            from.close(CLOSE_BANNED, "banned");
            return;
        }
        from.room = roomId;
        State.Channel channel = state.channels.get(roomId);
        if (user != null && channel.live && !user.id.equals(roomId)) channel.broadcastViewers.putIfAbsent(user.id, System.currentTimeMillis());
        followersChanged(roomId);
        if (user != null) {
            broadcast(roomId, message(Router.map("type", "in", "by", user.nick)));
        }
    }

    /** livenow {room}: the live state of the room's channel. */
    private void liveNow(ChatConnection from, JsonElement data) {
        String roomId = data != null && data.isJsonObject() ? string(data.getAsJsonObject(), "room", null) : primitive(data);
        if (roomId == null) roomId = from.room;
        State.Channel channel = roomId == null ? null : state.channels.get(roomId);
        boolean live = channel != null && channel.live;
        long since = channel == null ? 0L : channel.liveSince;
        from.send(json(Router.map("action", "wowlive",
                "data", Router.map("isLive", live ? "1" : "0", "lcst", String.valueOf(since)))));
        if (channel != null) followersChanged(roomId);
    }

    /** message: a chat line, a balloon (sazafu), a quiz or a quiz result, sent to the whole room. */
    private void message(ChatConnection from, JsonObject data) {
        State.User user = from.user();
        if (user == null) return;
        String roomId = roomOf(from, data);
        if (roomId == null) return;
        String type = string(data, "type", null);
        if (type == null) { // the broadcaster's quiz reward: no type, so no receiver in the app
            reward(user, data);
            return;
        }
        State.Room room = state.room(roomId);
        switch (type) {
            case "message":
            case "sazafu": {
                if (!maySpeak(user, room)) return;
                String msg = string(data, "msg", "");
                if (msg.trim().isEmpty()) return;
                String color = string(data, "color", "2fc4e9");
                if (color.startsWith("#")) color = color.substring(1);
                Map<String, Object> out = Router.map("type", type, "by", user.nick, "byid", user.id,
                        "bypic", String.valueOf(user.pic), "msg", msg, "color", color,
                        "stamp", System.currentTimeMillis());
                String text = json(message(out));
                for (ChatConnection c : inRoom(roomId)) {
                    // The sender always sees its own line; others do not see members they ignore.
                    if (c != from && c.userId != null && ignores(c.userId, user.id)) continue;
                    c.send(text);
                }
                break;
            }
            case "quiz": {
                if (!isOwnerOrManager(user, roomId)) return;
                Map<String, Object> out = Router.map("type", "quiz",
                        "room", roomId,
                        "stamp", System.currentTimeMillis(),
                        "quizType", integer(data, "quizType", 0),
                        "quizCode", string(data, "quizCode", ""),
                        "content", string(data, "content", ""),
                        "masterUserId", string(data, "masterUserId", user.id),
                        "masterMongoUserId", string(data, "masterMongoUserId", user.authId == null ? "" : user.authId),
                        "broadcastUuid", string(data, "broadcastUuid", broadcastUuid(roomId)),
                        "quizNumber", integer(data, "quizNumber", 0),
                        "nick_name", string(data, "nick_name", user.nick),
                        "multipleCorrectAnswer", integer(data, "multipleCorrectAnswer", 0),
                        "simpleCorrectAnswer", string(data, "simpleCorrectAnswer", ""));
                for (String answer : new String[]{"answerOne", "answerTwo", "answerThree", "answerFour"}) {
                    String value = string(data, answer, null);
                    if (value != null) out.put(answer, value);
                }
                out.put("count", integer(data, "count", 0));
                out.put("reward", integer(data, "reward", 0));
                broadcast(roomId, message(out));
                break;
            }
            case "quizResult": {
                if (!isOwnerOrManager(user, roomId)) return;
                JsonElement list = data.get("userInfoList");
                String userInfoList = list == null || list.isJsonNull() ? "[]"
                        : list.isJsonPrimitive() ? list.getAsString() : list.toString();
                broadcast(roomId, message(Router.map("type", "quizResult", "room", roomId,
                        "stamp", System.currentTimeMillis(),
                        "reward", integer(data, "reward", 0), "userInfoList", userInfoList)));
                break;
            }
            default:
                break;
        }
    }

    /** toheart2 {target, amount}: hearts move from the sender's wallet to the room's channel. */
    private void heart(ChatConnection from, JsonObject data) {
        State.User user = from.user();
        if (user == null) return;
        String roomId = string(data, "target", null);
        if (roomId == null) roomId = from.room;
        if (roomId == null) return;
        State.Channel channel = state.channels.get(roomId);
        if (channel == null) return;
        int amount = integer(data, "amount", 0);
        if (amount <= 0 || user.heart < amount) return;
        State.Room room = state.room(roomId);
        if (room.bans.contains(user.id)) return;
        user.heart -= amount;
        room.heartCount += amount;
        channel.likecount += amount;
        broadcast(roomId, Router.map("action", "sendheart2",
                "data", Router.map("count", channel.likecount, "nick", user.nick, "amount", amount)));
    }

    /** The reward frame {target: the winner's auth id, amount}: hearts move from the sender to the winner. */
    private void reward(State.User from, JsonObject data) {
        State.User winner = state.userByAuthId(string(data, "target", null));
        int amount = integer(data, "amount", 0);
        if (winner == null || winner == from || amount <= 0 || from.heart < amount) return;
        from.heart -= amount;
        winner.heart += amount;
    }

    /** loadmemberlist <room>: who is connected, who manages, who is banned. */
    private void memberList(ChatConnection from, JsonElement data) {
        String roomId = data != null && data.isJsonObject() ? string(data.getAsJsonObject(), "room", null) : primitive(data);
        if (roomId == null) roomId = from.room;
        if (roomId == null) return;
        State.Room room = state.room(roomId);
        List<String> managers = new ArrayList<>(room.managers);
        Map<String, Object> bans = new LinkedHashMap<>();
        for (String id : room.bans) {
            State.User banned = state.users.get(id);
            bans.put(id, banned == null ? "" : banned.nick);
        }
        List<Object> members = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (ChatConnection c : inRoom(roomId)) {
            State.User member = c.user();
            if (member == null || !seen.add(member.id)) continue;
            members.add(Router.map("id", member.id, "nick", member.nick, "pic", String.valueOf(member.pic),
                    "master", member.id.equals(roomId) ? "1" : "0"));
        }
        from.send(json(Router.map("action", "getmemberlist",
                "data", Router.map("managerlist", managers, "banlist", bans, "memberlist", members))));
    }

    // ------------------------------------------------------------------ notices from the HTTP calls

    /** Sends a moderation notice ({"action":"message","data":{type,...}}) to the room. */
    void notice(String roomId, Map<String, Object> data) {
        broadcast(roomId, message(data));
    }

    /** Sends a notice to every connection of one user (the ignore notice is for the ignorer only). */
    void noticeToUser(String userId, Map<String, Object> data) {
        String text = json(message(data));
        for (ChatConnection c : new ArrayList<>(connections)) {
            if (userId.equals(c.userId)) c.send(text);
        }
    }

    /** Closes the connections of a member that are in the room. */
    void pushOut(String roomId, String userId, int code, String reason) {
        for (ChatConnection c : inRoom(roomId)) {
            if (userId.equals(c.userId)) c.close(code, reason);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Announces follows of the room owner that appeared since the last look ("liked"). */
    private void followersChanged(String roomId) {
        Set<String> now = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> e : state.follows.entrySet()) {
            if (e.getValue().contains(roomId)) now.add(e.getKey());
        }
        Set<String> known = knownFollowers.get(roomId);
        knownFollowers.put(roomId, now);
        if (known == null) return;
        State.User owner = state.users.get(roomId);
        if (owner == null) return;
        for (String id : now) {
            if (known.contains(id)) continue;
            State.User follower = state.users.get(id);
            if (follower == null) continue;
            notice(roomId, Router.map("type", "liked", "by", follower.nick, "to", owner.nick));
        }
    }

    private String roomOf(ChatConnection from, JsonObject data) {
        String roomId = string(data, "room", null);
        if (roomId == null) return from.room;
        if (roomId.equals(from.room)) return roomId;
        if (!state.channels.containsKey(roomId)) return null;
        State.User user = from.user();
        if (user != null && state.room(roomId).bans.contains(user.id)) return null;
        from.room = roomId; // a frame for a room the connection has not entered joins it
        return roomId;
    }

    private boolean maySpeak(State.User user, State.Room room) {
        if (room.bans.contains(user.id) || state.jail.contains(user.id)) return false;
        Long until = room.silencedUntil.get(user.id);
        if (until == null) return true;
        if (until > System.currentTimeMillis()) return false;
        room.silencedUntil.remove(user.id);
        return true;
    }

    boolean isOwnerOrManager(State.User user, String roomId) {
        return user != null && (user.id.equals(roomId) || state.room(roomId).managers.contains(user.id));
    }

    private boolean ignores(String who, String whom) {
        Set<String> set = state.ignores.get(who);
        return set != null && set.contains(whom);
    }

    private String broadcastUuid(String roomId) {
        State.Channel channel = state.channels.get(roomId);
        return channel == null || channel.broadcastUuid == null ? "" : channel.broadcastUuid;
    }

    private State.User userByNick(String nick) {
        for (State.User u : state.users.values()) {
            if (!u.withdrawn && nick.equals(u.nick)) return u;
        }
        return null;
    }

    private List<ChatConnection> inRoom(String roomId) {
        List<ChatConnection> list = new ArrayList<>();
        for (ChatConnection c : connections) if (roomId.equals(c.room)) list.add(c);
        return list;
    }

    private void broadcast(String roomId, Map<String, Object> frame) {
        String text = json(frame);
        for (ChatConnection c : inRoom(roomId)) c.send(text);
    }

    private static Map<String, Object> message(Map<String, Object> data) {
        return Router.map("action", "message", "data", data);
    }

    private static String json(Object value) {
        return Router.gson().toJson(value);
    }

    private static String primitive(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static String string(JsonObject object, String key, String fallback) {
        JsonElement e = object.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }

    private static int integer(JsonObject object, String key, int fallback) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonPrimitive()) return fallback;
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            return p.isNumber() ? p.getAsInt() : Integer.parseInt(p.getAsString().trim());
        } catch (NumberFormatException e2) {
            return fallback;
        }
    }
}
