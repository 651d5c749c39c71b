/*
 * Part of the backend replacement (stubs/server): the web host's calls on one recording, made by
 * the recorded-video player (activity.player.LastVideoPlayerActivity): its information with owner
 * and comments, and deleting it. Answers are computed from the State (recordings, users, sessions).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class RecordingEndpoints {
    private RecordingEndpoints() {
    }

    static void register(Router router) {

        // GET /s/reclist/one/{uuid} (getRecInformation): List<RecList> holding the recording, its
        // owner (superid, user {nick, pic}) and its comments (model.Comment: author {id = the
        // author's API id, viscoopId, pic, nick_name}; code = the recording's uuid), or [] when
        // there is no such recording.
        router.on("GET", "/s/reclist/one/([^/]+)", call -> {
            List<Object> answer = new ArrayList<>();
            State.Recording r = find(call.state, call.group(1));
            if (r == null) return Router.json(answer);
            State.User owner = call.state.users.get(r.user);
            List<Object> comments = new ArrayList<>();
            for (State.RecComment c : r.comments) {
                State.User author = call.state.users.get(c.author);
                if (author == null || author.withdrawn) continue;
                comments.add(Router.map("id", c.id, "code", r.uuid, "contents", c.contents, "createdAt", c.createdAt,
                        "author", Router.map("id", author.authId, "viscoopId", author.id,
                                "pic", String.valueOf(author.pic), "nick_name", author.nick)));
            }
            answer.add(Router.map("uuid", r.uuid, "title", r.title, "foot", r.foot, "start", r.start,
                    "end", r.end, "regdate", r.regdate, "superid", r.user,
                    "user", owner == null ? null : Router.map("nick", owner.nick, "pic", String.valueOf(owner.pic)),
                    "comments", comments));
            return Router.json(answer);
        });

        // GET /s/reclist/delete/{uuid} (deleteLastVideo): the session user deletes a recording of
        // its own. OnlySuccess: 1 when deleted; no session, someone else's or no such recording -> 0.
        router.on("GET", "/s/reclist/delete/([^/]+)", call -> {
            State.User me = call.sessionUser();
            State.Recording r = find(call.state, call.group(1));
            if (me == null || r == null || !me.id.equals(r.user)) return Router.json(Router.map("success", 0));
            call.state.recordings.remove(r);
            return Router.json(Router.map("success", 1));
        });
    }

    private static State.Recording find(State state, String uuid) {
        for (State.Recording r : state.recordings) if (r.uuid.equals(uuid)) return r;
        return null;
    }
}
