/*
 * Part of the backend replacement (stubs/server): the web host's channel calls: channel lists,
 * channel data, follows, recordings, the top-100 charts, recommendations and the live broadcast id.
 * All answers are computed from the State (users, channels, follows, recordings).
 *
 * Left out on purpose, because nothing in the app calls them: /s/livecount,
 * /s/reclist/recent/followed, /s/broadcast/live/getid,
 * /s/broadcast/request, /s/broadcast/expire/refresh.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class WebChannels {
    private WebChannels() {
    }

    /** Number of weekly charts /s/chart/top100/list offers (the newest first). */
    static final int CHART_WEEKS = 4;

    /** Most entries one chart holds. */
    static final int CHART_SIZE = 100;

    /** Most entries one page of a list holds, whatever the app asks. */
    static final int MAX_PAGE = 100;

    static void register(Router router, final WebState web) {

        // ------------------------------------------------------------------ channel lists
        // GET /s/chanlist?mode&start&items (SocialPlayerActivity's live list) and
        // GET /s/chanlist/category?mode&start&items&category (CommunicationLiveFragment "social",
        // GameLiveFragment "game"): ChanlistParent {success, items, chanlist}. The channels of
        // the users that are not withdrawn (of the category, when one is given), live ones first,
        // then by priority, viewers, total views and id; "start" is an offset into that order and
        // "items" the page size. "mode" (the app always sends "second") does not change the list.
        router.on("GET", "/s/chanlist", call -> Router.json(channelPage(call, null)));
        router.on("GET", "/s/chanlist/category", call -> {
            String category = WebEndpoints.trim(call.query("category"));
            return Router.json(channelPage(call, category.isEmpty() ? null : category));
        });

        // GET /s/chandata?member: one channel with its owner (User and Chandata share this
        // answer). like and following are 1 when the session user follows the member, mine is 1
        // when the member is the session user; follower_count / following_count are counted from
        // the follows; likes_count is the hearts the channel received (channel.likecount). An
        // empty member means the session user. Unknown member -> {"success":0}.
        router.on("GET", "/s/chandata", call -> {
            State.User me = call.sessionUser();
            String member = WebEndpoints.trim(call.query("member"));
            State.User user = member.isEmpty() ? me : member(call.state, member);
            if (user == null || user.withdrawn) return Router.json(Router.map("success", 0));
            return Router.json(chandata(call.state, user, me));
        });

        // ------------------------------------------------------------------ follows
        // GET /s/like?member (retrofit/ToggleFollow): the session user follows the member, or
        // stops following it when it already did. LikeModel {success, like}: like 1 = following
        // now. No session, an unknown member or the user itself -> success 0.
        router.on("GET", "/s/like", call -> {
            State.User me = call.sessionUser();
            State.User target = member(call.state, WebEndpoints.trim(call.query("member")));
            if (me == null || target == null || target.withdrawn || target.id.equals(me.id)) {
                return Router.json(Router.map("success", 0, "like", 0));
            }
            Set<String> mine = call.state.followsOf(me.id);
            boolean nowFollowing;
            if (mine.contains(target.id)) {
                mine.remove(target.id);
                nowFollowing = false;
            } else {
                mine.add(target.id);
                nowFollowing = true;
            }
            return Router.json(Router.map("success", 1, "like", nowFollowing ? 1 : 0));
        });

        // GET /s/multiple-always-like?members=a,b (ReportActivity): the session user follows every
        // listed member (never unfollows). OnlySuccess: 1 when at least one listed member exists;
        // no session -> 0. Unknown ids and the user itself are skipped.
        router.on("GET", "/s/multiple-always-like", call -> {
            State.User me = call.sessionUser();
            String members = WebEndpoints.trim(call.query("members"));
            if (me == null || members.isEmpty()) return Router.json(Router.map("success", 0));
            Set<String> mine = call.state.followsOf(me.id);
            int known = 0;
            for (String part : members.split(",")) {
                State.User target = member(call.state, part.trim());
                if (target == null || target.withdrawn || target.id.equals(me.id)) continue;
                mine.add(target.id);
                known++;
            }
            return Router.json(Router.map("success", known > 0 ? 1 : 0));
        });

        // ------------------------------------------------------------------ recordings
        // GET /s/reclist/{user_id}?start&items&type (CommunicationLiveFragment, GameLiveFragment):
        // List<RecList> of the user's recordings of that type (all types when none is given),
        // newest first, "start" an offset and "items" the page size. Unknown user -> [].
        router.on("GET", "/s/reclist/([^/]+)", call -> {
            String userId = decode(call.group(1));
            String type = WebEndpoints.trim(call.query("type"));
            List<State.Recording> recs = new ArrayList<>();
            for (State.Recording r : call.state.recordings) {
                if (!userId.equals(r.user)) continue;
                if (!type.isEmpty() && !type.equals(r.type)) continue;
                recs.add(r);
            }
            Collections.sort(recs, new Comparator<State.Recording>() {
                @Override
                public int compare(State.Recording a, State.Recording b) {
                    return nz(b.regdate).compareTo(nz(a.regdate));
                }
            });
            List<Object> page = new ArrayList<>();
            int start = Math.max(0, call.queryInt("start", 0));
            int items = Math.min(MAX_PAGE, Math.max(0, call.queryInt("items", 50)));
            for (int i = start; i < recs.size() && page.size() < items; i++) {
                State.Recording r = recs.get(i);
                page.add(Router.map("uuid", r.uuid, "title", r.title, "foot", r.foot,
                        "start", r.start, "end", r.end, "regdate", r.regdate));
            }
            return Router.json(page);
        });

        // ------------------------------------------------------------------ charts
        // GET /s/chart/top100/list (RankingMainFragment): the chart dates "yyyy-MM-dd", newest
        // first: the Monday of the current week (server clock) and the Mondays of the weeks
        // before it, CHART_WEEKS in all.
        router.on("GET", "/s/chart/top100/list", call -> {
            List<String> dates = new ArrayList<>();
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) day.add(Calendar.DATE, -1);
            for (int i = 0; i < CHART_WEEKS; i++) {
                dates.add(dateFormat().format(day.getTime()));
                day.add(Calendar.DATE, -7);
            }
            return Router.json(dates);
        });

        // GET /s/chart/top100/{y}/{m}/{d} (RankingPagerAdapter, plain decimals): ChartDetail of
        // the week ending on that date. The state keeps no history, so every chart ranks the
        // present standing: the users that are not withdrawn, by follower count, then total views
        // of their channel (accucount), hearts (likecount) and id; at most CHART_SIZE entries.
        // follow = follower count, broadcount = number of the user's recordings, viewcount =
        // accucount. An impossible date -> 404.
        router.on("GET", "/s/chart/top100/(\\d{1,4})/(\\d{1,2})/(\\d{1,2})", call -> {
            Date date = chartDate(call.group(1), call.group(2), call.group(3));
            if (date == null) return Router.json(404, Router.error("no such chart date"));
            Calendar week = Calendar.getInstance();
            week.setTime(date);
            week.add(Calendar.DATE, -6);
            return Router.json(Router.map(
                    "criterionDate", dateFormat().format(date),
                    "criterionDay", dayOfWeek(date),
                    "criterionTime", 0,
                    "startDate", dateFormat().format(week.getTime()),
                    "endDate", dateFormat().format(date),
                    "list", chart(call.state)));
        });

        // ------------------------------------------------------------------ recommendations
        // GET /s/recommend/{target}?category (SocialPlayerActivity; the app only logs the answer):
        // the session user recommends the channel (once per user). {success, count}: count is the
        // number of users who recommended it. No session -> 401, unknown channel -> 404.
        router.on("GET", "/s/recommend/([^/]+)", call -> {
            State.User me = call.sessionUser();
            if (me == null) return Router.json(401, Router.map("success", 0, "error", "not signed in"));
            String target = decode(call.group(1));
            State.User owner = call.state.users.get(target);
            if (owner == null || owner.withdrawn || !call.state.channels.containsKey(target)) {
                return Router.json(404, Router.map("success", 0, "error", "no such channel"));
            }
            Set<String> by = web.recommendersOf(target);
            by.add(me.id);
            String category = WebEndpoints.trim(call.query("category"));
            if (!category.isEmpty()) web.recommendedCategory.put(target, category);
            return Router.json(Router.map("success", 1, "count", by.size()));
        });

        // ------------------------------------------------------------------ live broadcast id
        // POST /s/broadcast/live/getidWithUserId, body {"userId": channel id} (SocialPlayerActivity,
        // for the quiz calls): BroadcastMongo {mongoId, uuid}, both the id of the channel's
        // current live broadcast (channel.broadcastUuid). Not live or unknown -> 404.
        router.on("POST", "/s/broadcast/live/getidWithUserId", call -> {
            String userId = null;
            JsonElement body = call.json();
            if (body.isJsonObject()) {
                JsonObject o = body.getAsJsonObject();
                if (o.has("userId") && o.get("userId").isJsonPrimitive()) userId = o.get("userId").getAsString();
            }
            if (userId == null) userId = call.query("userId");
            State.Channel channel = userId == null ? null : call.state.channels.get(userId.trim());
            if (channel == null || !channel.live || channel.broadcastUuid == null) {
                return Router.json(404, Router.error("no live broadcast on this channel"));
            }
            return Router.json(Router.map("mongoId", channel.broadcastUuid, "uuid", channel.broadcastUuid));
        });
    }

    // ---------------------------------------------------------------------- channel lists

    private static Map<String, Object> channelPage(Call call, String category) {
        final State state = call.state;
        List<State.Channel> list = new ArrayList<>();
        for (State.Channel c : state.channels.values()) {
            State.User owner = state.users.get(c.id);
            if (owner == null || owner.withdrawn) continue;
            if (category != null && !category.equals(c.category)) continue;
            list.add(c);
        }
        Collections.sort(list, new Comparator<State.Channel>() {
            @Override
            public int compare(State.Channel a, State.Channel b) {
                if (a.live != b.live) return a.live ? -1 : 1;
                if (a.priority != b.priority) return Integer.compare(b.priority, a.priority);
                int av = a.live ? a.viewers : 0;
                int bv = b.live ? b.viewers : 0;
                if (av != bv) return Integer.compare(bv, av);
                if (a.accucount != b.accucount) return Long.compare(b.accucount, a.accucount);
                return compareIds(a.id, b.id);
            }
        });
        int start = Math.max(0, call.queryInt("start", 0));
        int items = Math.min(MAX_PAGE, Math.max(0, call.queryInt("items", 40)));
        List<Object> page = new ArrayList<>();
        for (int i = start; i < list.size() && page.size() < items; i++) {
            State.Channel c = list.get(i);
            page.add(chanlist(c, state.users.get(c.id)));
        }
        return Router.map("success", 1, "items", page.size(), "chanlist", page);
    }

    /** One Chanlist entry: isLive and accucount as strings, the counts as numbers, none left out. */
    private static Map<String, Object> chanlist(State.Channel c, State.User owner) {
        return Router.map(
                "uuid", c.live ? c.broadcastUuid : null,
                "id", c.id,
                "isLive", c.live ? "1" : "0",
                "game", nz(c.game),
                "livecount", c.live ? c.viewers : 0,
                "accucount", String.valueOf(c.accucount),
                "title", nz(c.title),
                "nick", owner.nick,
                "youtube", nz(c.youtube),
                "pic", String.valueOf(owner.pic),
                "likecount", c.likecount,
                "priority", c.priority,
                "hub", c.hub,
                "partners", c.partners);
    }

    /** The answer of /s/chandata: fits both model.User (strings) and model.Chandata (numbers). */
    private static Map<String, Object> chandata(State state, State.User user, State.User me) {
        State.Channel c = state.channels.get(user.id);
        boolean live = c != null && c.live;
        boolean follows = me != null && !me.id.equals(user.id) && state.followsOf(me.id).contains(user.id);
        return Router.map(
                "success", 1,
                "isLive", live ? 1 : 0,
                "game", c == null ? "" : nz(c.game),
                "livecount", live ? c.viewers : 0,
                "accucount", c == null ? 0L : c.accucount,
                "like", follows ? 1 : 0,
                "title", c == null ? "" : nz(c.title),
                "nick", user.nick,
                "pic", user.pic,
                "link", nz(user.link),
                "bio", nz(user.bio),
                "follower_count", state.followerCount(user.id),
                "following_count", followingCount(state, user.id),
                "likes_count", c == null ? 0 : c.likecount,
                "mine", me != null && me.id.equals(user.id) ? 1 : 0,
                "following", follows ? 1 : 0);
    }

    /** Follows of the user that point at users who still exist and are not withdrawn. */
    private static int followingCount(State state, String userId) {
        Set<String> followed = state.follows.get(userId);
        if (followed == null) return 0;
        int count = 0;
        for (String id : followed) {
            State.User u = state.users.get(id);
            if (u != null && !u.withdrawn) count++;
        }
        return count;
    }

    // ---------------------------------------------------------------------- charts

    private static List<Object> chart(final State state) {
        List<State.User> users = new ArrayList<>();
        for (State.User u : state.users.values()) if (!u.withdrawn) users.add(u);
        final Map<String, Integer> followers = new java.util.HashMap<>();
        for (State.User u : users) followers.put(u.id, state.followerCount(u.id));
        Collections.sort(users, new Comparator<State.User>() {
            @Override
            public int compare(State.User a, State.User b) {
                int fa = followers.get(a.id);
                int fb = followers.get(b.id);
                if (fa != fb) return Integer.compare(fb, fa);
                State.Channel ca = state.channels.get(a.id);
                State.Channel cb = state.channels.get(b.id);
                long va = ca == null ? 0 : ca.accucount;
                long vb = cb == null ? 0 : cb.accucount;
                if (va != vb) return Long.compare(vb, va);
                int la = ca == null ? 0 : ca.likecount;
                int lb = cb == null ? 0 : cb.likecount;
                if (la != lb) return Integer.compare(lb, la);
                return compareIds(a.id, b.id);
            }
        });
        List<Object> list = new ArrayList<>();
        for (State.User u : users) {
            if (list.size() >= CHART_SIZE) break;
            State.Channel c = state.channels.get(u.id);
            int broadcasts = 0;
            for (State.Recording r : state.recordings) if (u.id.equals(r.user)) broadcasts++;
            list.add(Router.map(
                    "id", u.id,
                    "nick", u.nick,
                    "pic", String.valueOf(u.pic),
                    "title", c == null ? "" : nz(c.title),
                    "follow", followers.get(u.id),
                    "broadcount", String.valueOf(broadcasts),
                    "viewcount", String.valueOf(c == null ? 0 : c.accucount)));
        }
        return list;
    }

    /** The date of a chart path, or null when it is no real date. */
    private static Date chartDate(String year, String month, String day) {
        SimpleDateFormat strict = new SimpleDateFormat("yyyy-M-d", Locale.ROOT);
        strict.setLenient(false);
        try {
            return strict.parse(Integer.parseInt(year) + "-" + Integer.parseInt(month) + "-" + Integer.parseInt(day));
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
    }

    /** Day of the week of the date, 1 = Monday .. 7 = Sunday. */
    private static int dayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int d = c.get(Calendar.DAY_OF_WEEK);   // 1 = Sunday
        return d == Calendar.SUNDAY ? 7 : d - 1;
    }

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    }

    // ---------------------------------------------------------------------- helpers

    /** The user with this id or, failing that, this nick. */
    static State.User member(State state, String member) {
        if (member == null || member.isEmpty()) return null;
        State.User user = state.users.get(member);
        if (user != null) return user;
        for (State.User u : state.users.values()) if (member.equals(u.nick)) return u;
        return null;
    }

    /** Numeric ids in numeric order, others after them by text. */
    private static int compareIds(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return nz(a).compareTo(nz(b));
        }
    }

    private static String decode(String pathPart) {
        try {
            return URLDecoder.decode(pathPart.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return pathPart;
        }
    }

    private static String nz(String text) {
        return text == null ? "" : text;
    }
}
