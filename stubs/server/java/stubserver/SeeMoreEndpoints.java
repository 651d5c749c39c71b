/*
 * Part of the backend replacement (stubs/server): the "see more" area's calls. The web host's
 * follow lists (/s/likelist) and the list of users banned from my chat room (/s/chat/list/bans),
 * the pictures of the notices and the partner application form of the cs.* host. Answers come
 * from the State (follows, rooms, notices).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SeeMoreEndpoints {
    private SeeMoreEndpoints() {
    }

    static void register(Router router) {
        final ApiImages images = new ApiImages();

        // GET /s/likelist?type&start&items (FollowerManageFragment, FollowingManageFragment):
        // Follow {success, list: [{id, nick, pic}]}. type "follower": the users who follow the
        // session user; "following": the users it follows, in the order of following. "start" is
        // an offset and "items" the page size. No session or another type -> success 0, no list.
        router.on("GET", "/s/likelist", call -> {
            State.User me = call.sessionUser();
            String type = call.query("type");
            List<Map<String, Object>> list = new ArrayList<>();
            if (me == null || !("follower".equals(type) || "following".equals(type))) {
                return Router.json(Router.map("success", 0, "list", list));
            }
            List<String> ids = new ArrayList<>();
            if ("following".equals(type)) {
                ids.addAll(call.state.followsOf(me.id));
            } else {
                for (Map.Entry<String, java.util.Set<String>> e : call.state.follows.entrySet()) {
                    if (e.getValue().contains(me.id)) ids.add(e.getKey());
                }
            }
            int start = Math.max(0, call.queryInt("start", 0));
            int items = Math.min(Math.max(0, call.queryInt("items", WebChannels.MAX_PAGE)), WebChannels.MAX_PAGE);
            for (String id : ids) {
                State.User u = call.state.users.get(id);
                if (u == null || u.withdrawn) continue;
                if (start > 0) {
                    start--;
                } else if (list.size() < items) {
                    list.add(Router.map("id", u.id, "nick", u.nick, "pic", String.valueOf(u.pic)));
                }
            }
            return Router.json(Router.map("success", 1, "list", list));
        });

        // GET /s/chat/list/bans (BanManageActivity): [{id, nickname}] of the users banned from the
        // session user's own room, in the order of banning. No session -> 401.
        router.on("GET", "/s/chat/list/bans", call -> {
            State.User me = call.sessionUser();
            if (me == null) return Router.json(401, Router.error("not signed in"));
            List<Map<String, Object>> list = new ArrayList<>();
            State.Room room = call.state.rooms.get(me.id);
            if (room != null) {
                for (String id : room.bans) {
                    State.User u = call.state.users.get(id);
                    if (u != null) list.add(Router.map("id", u.id, "nickname", u.nick));
                }
            }
            return Router.json(list);
        });

        // Picture hosts /notice/{notice id}/{1..4}.png: the picture a notice names in that slot
        // (imgOne..imgFour), generated as the other pictures are.
        router.on("GET", "/notice/([^/]+)/([1-4])\\.png", call -> {
            for (State.Notice n : call.state.notices) {
                String[] slots = {n.imgOne, n.imgTwo, n.imgThree, n.imgFour};
                String img = slots[Integer.parseInt(call.group(2)) - 1];
                if (n._id.equals(call.group(1)) && img != null && img.endsWith("/notice/" + n._id + "/" + call.group(2) + ".png")) {
                    return ApiImages.answer(images.picture("notice/" + n._id + "/" + call.group(2), 320, 180, "png"), "image/png");
                }
            }
            return Router.json(404, Router.error("no such picture"));
        });

        // cs.* /partners/application.txt (PartnersFirstFragment's download): the partner
        // application form, a plain text to fill in.
        router.on("GET", "/partners/application\\.txt", call -> Router.text(200, "text/plain; charset=utf-8",
                "파트너 신청서\n\n닉네임:\n채널 ID:\n연락처:\n방송 소개:\n"));
    }
}
