/*
 * Part of the backend replacement (stubs/server): everything the service knows, in memory. It
 * starts from a data file (users, channels, notices, recordings, categories) and changes only
 * through the calls the app makes.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class State {

    /** Name of the session cookie that the web host sets at sign-in. */
    public static final String SESSION_COOKIE = "viscoop";

    public static final class User {
        public String id;          // numeric "super id" used across the app
        public String authId;      // id on the API host (Mongo-style)
        public String nick;
        public String email;
        public String password;
        public long pic;           // picture number: fd host serves /propic/{id}/{pic}
        public String bio = "";
        public String link = "";
        public int cash;
        public int donation;
        public int heart;
        public int hot;
        public boolean withdrawn;
        public String google;      // linked Google account e-mail, if any
        public String twitch;
    }

    public static final class Channel {
        public String id;          // the owner's user id; also the chat room id
        public String title = "";
        public String category = "social";   // "social" or "game"
        public String game = "";
        public boolean live;
        public long liveSince;     // epoch ms of the current live start
        public String broadcastUuid;
        public int viewers;
        public long accucount;
        public int likecount;
        public int priority;
        public int hub;
        public int partners;
        public String youtube = "";
        /** The viewers of the last broadcast: user id -> first entry into the chat room (epoch ms). */
        public final Map<String, Long> broadcastViewers = new LinkedHashMap<>();
    }

    public static final class Notice {
        public String _id;
        public String title;
        public String content;
        public String created_at;
        public boolean isMain;
        public String imgOne, imgTwo, imgThree, imgFour;   // picture URLs, or absent
    }

    public static final class Recording {
        public String uuid;
        public String user;        // owner id
        public String title;
        public String type = "live";
        public int foot;
        public String start;
        public String end;
        public String regdate;
        public List<RecComment> comments = new ArrayList<>();
    }

    /** A comment under a recording. */
    public static final class RecComment {
        public String id;
        public String author;      // user id
        public String contents;
        public String createdAt;
    }

    public static final class Category {
        public String id;
        public String name;
        public String description;
        public String photoThumb;
    }

    /** A chat room (one per channel): who manages it, who is banned, who is silenced. */
    public static final class Room {
        public String id;
        public final Set<String> managers = new LinkedHashSet<>();
        public final Set<String> bans = new LinkedHashSet<>();
        public final Map<String, Long> silencedUntil = new LinkedHashMap<>();
        public int heartCount;
    }

    /** A member of the hub, which restreams a broadcast to the platforms switched on (by number). */
    public static final class Hub {
        public String streamKey;
        public String title = "";
        public String category = "";
        public final Map<Integer, Boolean> platforms = new LinkedHashMap<>();
    }

    /** The shape of the data file. */
    static final class Data {
        List<User> users = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        List<Recording> recordings = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<String> games = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Channel> channels = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Recording> recordings = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();

    public final Map<String, String> sessions = new LinkedHashMap<>();       // session id -> user id
    public final Map<String, String> tokens = new LinkedHashMap<>();         // auth token -> user id
    public final Map<String, Set<String>> follows = new LinkedHashMap<>();   // follower -> followed ids
    public final Map<String, Set<String>> ignores = new LinkedHashMap<>();   // user -> ignored ids
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final Set<String> jail = new LinkedHashSet<>();                   // banned user ids ("jail" stamp)
    public final Set<String> blockedDevices = new LinkedHashSet<>();
    public final Map<String, String> pushRegistrations = new LinkedHashMap<>(); // registration id -> serial
    public final List<Map<String, Object>> reports = new ArrayList<>();
    public final Map<String, byte[]> media = new LinkedHashMap<>();          // report id or propic/{user}/{pic} -> uploaded file
    public final List<Map<String, Object>> gifts = new ArrayList<>();
    public final List<Map<String, Object>> quizzes = new ArrayList<>();
    public final List<Map<String, Object>> submitAnswers = new ArrayList<>();
    public final List<Map<String, Object>> quizRewards = new ArrayList<>();
    public final Map<String, Hub> hubs = new LinkedHashMap<>();              // user id -> hub membership
    public final List<String> games = new ArrayList<>();                     // packages one may broadcast
    public final Map<String, Integer> outages = new LinkedHashMap<>();       // path -> status it fails with (0: connection dropped)

    public static State load(Reader data) {
        Data d = new Gson().fromJson(data, Data.class);
        State state = new State();
        for (User u : d.users) state.users.put(u.id, u);
        for (Channel c : d.channels) state.channels.put(c.id, c);
        state.notices.addAll(d.notices);
        state.recordings.addAll(d.recordings);
        state.categories.addAll(d.categories);
        state.games.addAll(d.games);
        return state;
    }

    public User userOfSession(String sessionId) {
        String id = sessionId == null ? null : sessions.get(sessionId);
        User user = id == null ? null : users.get(id);
        return user == null || user.withdrawn ? null : user;
    }

    public User userOfToken(String token) {
        String id = token == null ? null : tokens.get(token);
        User user = id == null ? null : users.get(id);
        return user == null || user.withdrawn ? null : user;
    }

    /** Starts a session for the user and returns the session id (the value of the "viscoop" cookie). */
    public String newSession(User user) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, user.id);
        return id;
    }

    /** Issues an auth token for the user. */
    public String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return token;
    }

    /** The user whose nick or e-mail is the given text (case-insensitive for e-mail), or null. */
    public User userByNickOrEmail(String text) {
        if (text == null) return null;
        for (User u : users.values()) {
            if (text.equals(u.nick) || text.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    public User userByAuthId(String authId) {
        for (User u : users.values()) {
            if (authId != null && authId.equals(u.authId)) return u;
        }
        return null;
    }

    /** A new user with the next free numeric id, its own channel and an auth id. */
    public User addUser(String nick, String email, String password) {
        long next = 1;
        for (String id : users.keySet()) {
            try {
                next = Math.max(next, Long.parseLong(id) + 1);
            } catch (NumberFormatException ignored) {
            }
        }
        User user = new User();
        user.id = String.valueOf(next);
        user.authId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        user.nick = nick;
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        Channel channel = new Channel();
        channel.id = user.id;
        channels.put(channel.id, channel);
        return user;
    }

    public Set<String> followsOf(String userId) {
        Set<String> set = follows.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(userId, set);
        }
        return set;
    }

    public int followerCount(String userId) {
        int count = 0;
        for (Set<String> followed : follows.values()) if (followed.contains(userId)) count++;
        return count;
    }

    public Room room(String id) {
        Room room = rooms.get(id);
        if (room == null) {
            room = new Room();
            room.id = id;
            rooms.put(id, room);
        }
        return room;
    }
}
