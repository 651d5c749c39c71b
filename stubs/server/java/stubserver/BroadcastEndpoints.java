/*
 * Part of the backend replacement (stubs/server): the broadcaster's calls. Setting up a broadcast
 * on the web host (title, category, a new broadcast id), the stream host's publish callback (the
 * RTMP ingest itself is a device-level stand-in that receives nothing: the app reports the publish
 * with /on_publish), the hub host (membership, stream key, ingest servers, platforms), the list of
 * games one may broadcast, the last broadcast's report, and the quiz calls of the API host
 * (quizzes, their results, rewards).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

final class BroadcastEndpoints {
    private BroadcastEndpoints() {
    }

    /** The hub's two ingest servers (RTMP, on the hub host). */
    static final String[] HUB_INGESTS = {"rtmp://hubapi.castapp.example/live", "rtmp://hubapi.castapp.example:1936/live"};

    static void register(Router router) {
        // GET /api/apps: Apps {games}, the package names of the apps one may broadcast.
        router.on("GET", "/api/apps", call -> Router.json(Router.map("games", call.state.games)));

        // GET /s/broadcast/live/getid: a new broadcast of the session user's channel; its id is also
        // the stream name the app publishes under. BroadcastMongo {mongoId, uuid}.
        router.on("GET", "/s/broadcast/live/getid", call -> {
            State.Channel channel = SettingsEndpoints.myChannel(call);
            if (channel == null) return Router.json(401, Router.error("not signed in"));
            channel.broadcastUuid = "b-" + channel.id + "-" + UUID.randomUUID().toString().substring(0, 8);
            return Router.json(Router.map("mongoId", channel.broadcastUuid, "uuid", channel.broadcastUuid));
        });

        // GET /on_publish?name=<broadcast id> (the stream host's callback): the broadcast goes live.
        // An unknown name is refused (404), as the ingest refuses the publish then.
        router.on("GET", "/on_publish", call -> {
            String name = call.query("name");
            for (State.Channel c : call.state.channels.values()) {
                if (name == null || !name.equals(c.broadcastUuid)) continue;
                c.live = true;
                c.liveSince = System.currentTimeMillis();
                c.viewers = 0;
                c.broadcastViewers.clear();
                return Router.text(200, "text/plain", "ok");
            }
            return Router.text(404, "text/plain", "no such stream");
        });

        // GET /s/change/hub/title (the hub's copy of the title), and POST /s/broadcast/expire/refresh
        // {category}: the session user's hub title and channel category. OnlySuccess. (GET
        // /s/change/title is SettingsEndpoints'.)
        router.on("POST", "/s/broadcast/expire/refresh", call -> {
            State.Channel channel = SettingsEndpoints.myChannel(call);
            JsonElement body = call.json();
            JsonElement category = body.isJsonObject() ? body.getAsJsonObject().get("category") : null;
            if (channel == null || category == null || !category.isJsonPrimitive()) return success(0);
            channel.category = category.getAsString();
            return success(1);
        });
        router.on("GET", "/s/change/hub/title", call -> {
            State.User me = call.sessionUser();
            State.Hub hub = me == null ? null : call.state.hubs.get(me.id);
            if (hub == null) return success(0);
            hub.title = WebEndpoints.trim(call.query("title"));
            hub.category = WebEndpoints.trim(call.query("category"));
            return success(1);
        });

        // GET /configure/report/last: the session user's last broadcast, for the report page.
        // {members: [{nick, id, pic, followed (1 if the broadcaster follows them)}], chart: [[HH:mm,
        // viewers so far]]}, one member and one point per viewer, in the order they first entered.
        router.on("GET", "/configure/report/last", call -> {
            State.Channel channel = SettingsEndpoints.myChannel(call);
            if (channel == null) return Router.json(401, Router.error("not signed in"));
            Set<String> followed = call.state.followsOf(channel.id);
            SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
            List<Object> members = new ArrayList<>();
            List<Object> chart = new ArrayList<>();
            for (Map.Entry<String, Long> viewer : channel.broadcastViewers.entrySet()) {
                State.User user = call.state.users.get(viewer.getKey());
                members.add(Router.map("nick", user.nick, "id", user.id, "pic", String.valueOf(user.pic), "followed", followed.contains(user.id) ? 1 : 0));
                chart.add(Arrays.asList(time.format(new Date(viewer.getValue())), members.size()));
            }
            return Router.json(Router.map("members", members, "chart", chart));
        });

        // ---------------------------------------------------------------- hub host (port 39393)
        // Hub {success, errorcode, streamkey}: errorcode 1 = the session user is not a member.
        router.on("GET", "/serverlist", call -> hub(call, false));
        router.on("GET", "/get_input_streamkey", call -> hub(call, false));
        router.on("GET", "/create_new_member", call -> hub(call, true));
        // ?platform&enable: restreaming to one platform on or off (no "enable" means off).
        router.on("GET", "/set_enabled", call -> {
            State.User me = call.sessionUser();
            State.Hub hub = me == null ? null : call.state.hubs.get(me.id);
            if (hub == null) return Router.json(Router.map("success", 0, "errorcode", 1));
            hub.platforms.put(call.queryInt("platform", 0), "true".equals(call.query("enable")));
            return Router.json(Router.map("success", 1, "errorcode", 0));
        });
        // HubRTMP {result: [{idx, server, member, streamkey, name (the ingest address), enabled}]}.
        router.on("GET", "/broad_info_all", call -> {
            State.User me = call.sessionUser();
            State.Hub hub = me == null ? null : call.state.hubs.get(me.id);
            List<Object> result = new ArrayList<>();
            for (int i = 0; hub != null && i < HUB_INGESTS.length; i++) {
                result.add(Router.map("idx", i + 1, "server", i + 1, "member", Integer.valueOf(me.id),
                        "streamkey", hub.streamKey, "name", HUB_INGESTS[i], "enabled", 1));
            }
            return Router.json(Router.map("result", result));
        });

        // ---------------------------------------------------------------- API host: quizzes
        // POST /api/quizs (Quiz): stored with an _id (the quiz code) and created_at; 201 Quiz.
        router.on("POST", "/api/quizs", call -> {
            JsonElement body = call.json();
            if (!body.isJsonObject()) return Router.json(400, Router.error("quiz body must be a JSON object"));
            Map<String, Object> quiz = new LinkedHashMap<>();
            quiz.put("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            quiz.put("created_at", ApiEndpoints.now());
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                if (e.getKey().equals("_id") || !e.getValue().isJsonPrimitive()) continue;
                JsonPrimitive p = e.getValue().getAsJsonPrimitive();
                quiz.put(e.getKey(), p.isNumber() ? p.getAsBigDecimal() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString());
            }
            call.state.quizzes.add(quiz);
            return Router.json(201, quiz);
        });

        // POST /api/submitAnswers/getQuizResult {quizCode}: every answer to the quiz, mongoUserId
        // expanded to {_id, nick_name} (List<SubmitAnswerMultiple>).
        router.on("POST", "/api/submitAnswers/getQuizResult", call -> {
            JsonElement body = call.json();
            JsonElement code = body.isJsonObject() ? body.getAsJsonObject().get("quizCode") : null;
            if (code == null || !code.isJsonPrimitive()) return Router.json(400, Router.error("no quizCode"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : call.state.submitAnswers) {
                if (!code.getAsString().equals(a.get("quizCode"))) continue;
                Map<String, Object> out = new LinkedHashMap<>(a);
                State.User user = call.state.userByAuthId((String) a.get("mongoUserId"));
                out.put("mongoUserId", Router.map("_id", a.get("mongoUserId"), "nick_name", user == null ? "" : user.nick));
                if (out.get("correct") == null) out.put("correct", false);
                list.add(out);
            }
            return Router.json(list);
        });

        // POST /api/quizRewards (QuizReward): the record of hearts given to a winner; 201.
        router.on("POST", "/api/quizRewards", call -> {
            JsonElement body = call.json();
            if (!body.isJsonObject()) return Router.json(400, Router.error("reward body must be a JSON object"));
            Map<String, Object> reward = new LinkedHashMap<>();
            reward.put("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            reward.put("created_at", ApiEndpoints.now());
            JsonObject o = body.getAsJsonObject();
            for (String key : new String[]{"quizCode", "amount", "giveUserId", "giveUserMongoId", "receiveUserId", "receiveUserMongoId"}) {
                reward.put(key, o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null);
            }
            call.state.quizRewards.add(reward);
            return Router.json(201, reward);
        });
    }

    /** The hub answer for the session user; join makes it a member with a new stream key. */
    private static MockResponse hub(Call call, boolean join) {
        State.User me = call.sessionUser();
        if (me == null) return Router.json(401, Router.map("success", 0, "errorcode", 2));
        State.Hub hub = call.state.hubs.get(me.id);
        if (hub == null && join) {
            hub = new State.Hub();
            hub.streamKey = "hub-" + me.id + "-" + UUID.randomUUID().toString().substring(0, 8);
            call.state.hubs.put(me.id, hub);
        }
        if (hub == null) return Router.json(Router.map("success", 0, "errorcode", 1));
        return Router.json(Router.map("success", 1, "errorcode", 0, "streamkey", hub.streamKey));
    }

    private static MockResponse success(int success) {
        return Router.json(Router.map("success", success));
    }
}
