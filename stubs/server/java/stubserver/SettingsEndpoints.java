/*
 * Part of the backend replacement (stubs/server): the web host's calls of the settings screens.
 * Account settings: log out, withdraw, change the bio, the channel title and category, upload a
 * profile picture and make it the current one. Manager settings: my room's managers and the rooms
 * I manage (releasing a manager is ChatEndpoints' /s/chat/setmanager with off=1). Every call acts
 * for the session user and changes the State.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SettingsEndpoints {
    private SettingsEndpoints() {
    }

    static void register(Router router) {

        // ------------------------------------------------------------------ account
        // GET /s/m/logout: ends the session of the cookie. {"success":1}, or 0 without a session.
        router.on("GET", "/s/m/logout", call -> {
            boolean had = call.sessionUser() != null;
            call.state.sessions.remove(call.cookie(State.SESSION_COOKIE));
            return Router.json(Router.map("success", had ? 1 : 0));
        });

        // GET /s/delmember: the session user withdraws; all of its sessions and tokens end. After
        // that, /s/login answers it with 500 ("withdrawn"). No session -> 401.
        router.on("GET", "/s/delmember", call -> {
            State.User me = call.sessionUser();
            if (me == null) return Router.json(401, Router.map("success", 0, "error", "not signed in"));
            me.withdrawn = true;
            removeUser(call.state.sessions, me.id);
            removeUser(call.state.tokens, me.id);
            return Router.json(Router.map("success", 1));
        });

        // GET /s/change/bio?bio: OnlySuccess.
        router.on("GET", "/s/change/bio", call -> {
            State.User me = call.sessionUser();
            if (me == null) return fail();
            me.bio = WebEndpoints.trim(call.query("bio"));
            return success();
        });

        // GET /s/change/title?title&category: the channel's title and, when a known one is given,
        // its category ("social" or "game").
        router.on("GET", "/s/change/title", call -> {
            State.Channel channel = myChannel(call);
            if (channel == null) return fail();
            channel.title = WebEndpoints.trim(call.query("title"));
            String category = WebEndpoints.trim(call.query("category"));
            if (isCategory(category)) channel.category = category;
            return success();
        });

        // GET /s/change/curationcategory?category: the list the channel is shown in ("social" or
        // "game"). An unknown category or no session -> 400.
        router.on("GET", "/s/change/curationcategory", call -> {
            State.Channel channel = myChannel(call);
            String category = WebEndpoints.trim(call.query("category"));
            if (channel == null || !isCategory(category)) return Router.json(400, Router.map("success", 0));
            channel.category = category;
            return success();
        });

        // POST /s/upload/propic, multipart with the picture as its file part: keeps the file as
        // the user's next picture number, {"success":1,"pic":"<number>"}. It becomes the shown
        // picture (served at /propic/{id}/{pic}) once /s/change/propic?pic=<number> names it.
        router.on("POST", "/s/upload/propic", call -> {
            State.User me = call.sessionUser();
            List<ApiMultipart.Part> parts = ApiMultipart.parse(call.request.getHeader("Content-Type"), call.bodyBytes());
            if (me == null || parts == null || parts.isEmpty() || parts.get(0).data.length == 0) {
                return Router.json(400, Router.map("success", 0));
            }
            long pic = me.pic + 1;
            while (call.state.media.containsKey(propicKey(me, pic))) pic++;
            call.state.media.put(propicKey(me, pic), parts.get(0).data);
            return Router.json(Router.map("success", 1, "pic", String.valueOf(pic)));
        });

        // GET /s/change/propic?pic: makes an uploaded picture the user's picture. OnlySuccess.
        router.on("GET", "/s/change/propic", call -> {
            State.User me = call.sessionUser();
            long pic = call.queryInt("pic", -1);
            if (me == null || !call.state.media.containsKey(propicKey(me, pic))) return fail();
            me.pic = pic;
            return success();
        });

        // ------------------------------------------------------------------ managers
        // GET /s/chat/list/managers: List<Manager> {id, pic, nick} of the managers of my room.
        router.on("GET", "/s/chat/list/managers", call -> {
            State.User me = call.sessionUser();
            if (me == null) return Router.json(401, Router.error("not signed in"));
            return Router.json(managers(call.state, call.state.room(me.id).managers));
        });

        // GET /s/chat/list/masters: List<Manager> of the owners of the rooms I manage.
        router.on("GET", "/s/chat/list/masters", call -> {
            State.User me = call.sessionUser();
            if (me == null) return Router.json(401, Router.error("not signed in"));
            List<String> owners = new ArrayList<>();
            for (State.Room room : call.state.rooms.values()) {
                if (room.managers.contains(me.id)) owners.add(room.id);
            }
            return Router.json(managers(call.state, owners));
        });
    }

    private static List<Object> managers(State state, Iterable<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            State.User u = state.users.get(id);
            if (u == null || u.withdrawn) continue;
            list.add(Router.map("id", u.id, "pic", String.valueOf(u.pic), "nick", u.nick));
        }
        return list;
    }

    static String propicKey(State.User user, long pic) {
        return "propic/" + user.id + "/" + pic;
    }

    /** The session user's own channel, or null without a session. */
    static State.Channel myChannel(Call call) {
        State.User me = call.sessionUser();
        return me == null ? null : call.state.channels.get(me.id);
    }

    private static boolean isCategory(String category) {
        return category.equals("social") || category.equals("game");
    }

    private static void removeUser(Map<String, String> byKey, String userId) {
        for (Iterator<String> it = byKey.values().iterator(); it.hasNext(); ) {
            if (userId.equals(it.next())) it.remove();
        }
    }

    private static okhttp3.mockwebserver.MockResponse success() {
        return Router.json(Router.map("success", 1));
    }

    private static okhttp3.mockwebserver.MockResponse fail() {
        return Router.json(Router.map("success", 0));
    }
}
