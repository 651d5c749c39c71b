/*
 * Part of the backend replacement (stubs/server): the chat. The websocket the app's chat speaks
 * (GET /x/newchat/websocket/, see ChatHub and ChatConnection) and the HTTP moderation calls of the
 * web host (/s/chat/...), which change the same room state (State.rooms, State.ignores) and tell
 * the room's connections about it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

final class ChatEndpoints {
    private ChatEndpoints() {
    }

    static void register(Router router) {
        final ChatHub hub = new ChatHub();

        // The chat websocket; the session user of the upgrade request is the identity.
        router.on("GET", "/x/newchat/websocket/?", call -> {
            hub.bind(call.state);
            State.User user = call.sessionUser();
            ChatConnection connection = new ChatConnection(hub, call.state, user == null ? null : user.id);
            return new MockResponse().withWebSocketUpgrade(connection);
        });

        // The session user's role in the room and the member's badges there.
        router.on("GET", "/s/chat/getinfo", call -> {
            hub.bind(call.state);
            State state = call.state;
            State.User me = call.sessionUser();
            State.User member = member(state, call.query("member"));
            String roomId = call.query("room");
            List<String> my = new ArrayList<>();
            List<String> more = new ArrayList<>();
            List<String> badges = new ArrayList<>();
            List<String> rbadges = new ArrayList<>();
            int blocked = 0;
            boolean ok = me != null && member != null && roomId != null && state.channels.containsKey(roomId);
            if (ok) {
                State.Room room = state.room(roomId);
                my.add(me.id.equals(roomId) ? "master" : room.managers.contains(me.id) ? "manager" : "normal");
                if (member.id.equals(roomId)) rbadges.add("master");
                if (room.managers.contains(member.id)) rbadges.add("manager");
                if (room.bans.contains(member.id)) more.add("ban");
                Long until = room.silencedUntil.get(member.id);
                if (until != null && until > System.currentTimeMillis()) more.add("silence");
                if (state.jail.contains(member.id)) badges.add("jail");
                Set<String> ignored = state.ignores.get(me.id);
                if (ignored != null && ignored.contains(member.id)) blocked = 1;
            }
            return Router.json(Router.map("my", my, "more", more, "badges", badges, "rbadges", rbadges,
                    "blocked", blocked, "success", ok ? 1 : 0));
        });

        // Ban from the room (off=1 releases). A ban also pushes the member's connections out.
        router.on("GET", "/s/chat/ban", call -> {
            hub.bind(call.state);
            Target t = target(call, call.query("room"));
            if (t == null || !t.mayModerate()) return fail();
            boolean off = call.queryInt("off", 0) != 0;
            if (off) {
                t.room.bans.remove(t.member.id);
            } else {
                t.room.bans.add(t.member.id);
                t.room.managers.remove(t.member.id);
            }
            hub.notice(t.roomId, Router.map("type", "ban", "by", t.actor.nick, "to", t.member.nick, "off", off ? 1 : 0));
            if (!off) hub.pushOut(t.roomId, t.member.id, ChatHub.CLOSE_BANNED, "banned");
            return success();
        });

        // Push the member out of the room now (they may come back).
        router.on("GET", "/s/chat/kick", call -> {
            hub.bind(call.state);
            Target t = target(call, call.query("room"));
            if (t == null || !t.mayModerate()) return fail();
            hub.notice(t.roomId, Router.map("type", "kick", "by", t.actor.nick, "to", t.member.nick));
            hub.pushOut(t.roomId, t.member.id, ChatHub.CLOSE_KICKED, "kicked");
            return success();
        });

        // Appoint (or with off=1 release) a manager; only the room owner may.
        router.on("GET", "/s/chat/setmanager", call -> {
            hub.bind(call.state);
            Target t = target(call, call.query("room"));
            if (t == null || !t.actor.id.equals(t.roomId) || t.member.id.equals(t.roomId)) return fail();
            boolean off = call.queryInt("off", 0) != 0;
            if (off) {
                t.room.managers.remove(t.member.id);
            } else {
                t.room.managers.add(t.member.id);
                t.room.bans.remove(t.member.id);
            }
            hub.notice(t.roomId, Router.map("type", "changemanager", "by", t.actor.nick, "to", t.member.nick,
                    "off", off ? 1 : 0));
            return success();
        });

        // The session user ignores (off=1: stops ignoring) a member; a personal list, no room.
        router.on("GET", "/s/chat/ignore", call -> {
            hub.bind(call.state);
            State.User me = call.sessionUser();
            State.User member = member(call.state, call.query("member"));
            if (me == null || member == null || me.id.equals(member.id)) return fail();
            boolean off = call.queryInt("off", 0) != 0;
            Set<String> set = call.state.ignores.get(me.id);
            if (set == null) {
                set = new java.util.LinkedHashSet<>();
                call.state.ignores.put(me.id, set);
            }
            if (off) set.remove(member.id);
            else set.add(member.id);
            hub.noticeToUser(me.id, Router.map("type", "ignore", "by", me.nick, "to", member.nick, "off", off ? 1 : 0));
            return success();
        });

        // Silence a member in the room (the app sends the room as "ruler") for ChatHub.SILENCE_MS.
        router.on("GET", "/s/chat/silence", call -> {
            hub.bind(call.state);
            String roomId = call.query("ruler");
            if (roomId == null) roomId = call.query("room");
            Target t = target(call, roomId);
            if (t == null || !t.mayModerate()) return fail();
            t.room.silencedUntil.put(t.member.id, System.currentTimeMillis() + ChatHub.SILENCE_MS);
            return success();
        });
    }

    /** The acting session user, the member acted on and the room, or null when one is missing. */
    private static final class Target {
        State state;
        State.User actor;
        State.User member;
        String roomId;
        State.Room room;

        /** Owner or manager acting on someone else who is not the owner; managers not on managers. */
        boolean mayModerate() {
            if (member.id.equals(actor.id) || member.id.equals(roomId)) return false;
            if (actor.id.equals(roomId)) return true;
            return room.managers.contains(actor.id) && !room.managers.contains(member.id);
        }
    }

    private static Target target(Call call, String roomId) {
        State.User actor = call.sessionUser();
        State.User member = member(call.state, call.query("member"));
        if (actor == null || member == null || roomId == null || !call.state.channels.containsKey(roomId)) return null;
        Target t = new Target();
        t.state = call.state;
        t.actor = actor;
        t.member = member;
        t.roomId = roomId;
        t.room = call.state.room(roomId);
        return t;
    }

    /** A member named by user id (what the app sends) or, failing that, by nick. */
    private static State.User member(State state, String idOrNick) {
        State.User user = WebChannels.member(state, idOrNick);
        return user == null || user.withdrawn ? null : user;
    }

    private static MockResponse success() {
        return Router.json(Router.map("success", 1));
    }

    private static MockResponse fail() {
        return Router.json(Router.map("success", 0));
    }
}
