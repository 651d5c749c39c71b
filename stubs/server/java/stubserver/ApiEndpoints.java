/*
 * Part of the backend replacement (stubs/server): everything the app calls that is neither the web
 * host's /s/... and /auth/... nor the chat: the API host (/api/...: auth tokens, police checks,
 * reports and their media, categories, notices, quiz answers, device blocks), the shop host's
 * wallets and gifts, the search host, the hub host's YouTube status, the picture hosts, the video
 * hosts and the cs.* pages. Answers come from the State; what the app sends is kept there.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

final class ApiEndpoints {
    private ApiEndpoints() {
    }

    /** Shop items that can be given in a player (SocialPlayerActivity.showGiftDetail) and their names. */
    private static final Map<String, String> GIFT_ITEMS = new LinkedHashMap<>();

    static {
        GIFT_ITEMS.put("first_fruit_banana", "바나나");
        GIFT_ITEMS.put("first_gem_sapphire", "사파이어");
        GIFT_ITEMS.put("first_drug_powerdrink", "스태미나 드링크");
        GIFT_ITEMS.put("first_flower_rose", "장미");
    }

    /**
     * Cash that one item costs the giver. The app shows no prices and sends only the item and the
     * count, so every item is one cash a piece; the receiver gets the same value as donation
     * ("scoop").
     */
    private static final int GIFT_UNIT_PRICE = 1;

    private static final String DEVICE_BLOCK_REASON = "이 기기는 운영 정책 위반으로 이용이 제한되었습니다.";

    static void register(Router router) {
        final ApiImages images = new ApiImages();

        // ---------------------------------------------------------------- API host: auth tokens
        // The cookie client of the app sends the web session ("viscoop" cookie); the token is for
        // the session user and userid is that user's id on this host.
        router.on("POST", "/api/users/(appjoin|viscoopjoin)", call -> {
            State.User user = call.sessionUser();
            if (user == null) return Router.json(401, Router.error("not signed in"));
            return Router.json(auth(call.state, user));
        });

        // Google sign-in: the user whose e-mail (or linked Google account) is the given one.
        router.on("POST", "/api/users/joinwithemail", call -> {
            String email = string(call.json(), "email");
            if (email == null || email.trim().isEmpty()) return Router.json(401, Router.error("no email"));
            State.User user = userByEmail(call.state, email.trim());
            if (user == null) return Router.json(404, Router.error("no user with this email"));
            return Router.json(auth(call.state, user));
        });

        // Super id (numeric user id) -> id on this host, as a JSON string (the app strips quotes).
        router.on("GET", "/api/users/([^/]+)/superid2id", call -> {
            if (call.tokenUser() == null) return Router.json(401, Router.error("no valid token"));
            State.User user = call.state.users.get(decode(call.group(1)));
            if (user == null || user.withdrawn) return Router.json(404, Router.error("no such user"));
            return Router.json(200, Router.gson().toJson(user.authId));
        });

        // ---------------------------------------------------------------- API host: police checks
        // "login" (sign-in) and "chat" (player, before joining the chat) send {superid} with the
        // token: "jail" when that user (or the token's user) is jailed.
        router.on("POST", "/api/police/check/(login|chat)", call -> {
            State.User user = call.tokenUser();
            if (user == null) return Router.json(401, Router.error("no valid token"));
            String superid = string(call.json(), "superid");
            boolean jailed = call.state.jail.contains(user.id) || (superid != null && call.state.jail.contains(superid));
            return Router.json(Router.map("stamp", jailed ? "jail" : "ok"));
        });

        // Sign-up sends {device} (serial or ANDROID_ID) with no token.
        router.on("POST", "/api/police/check/device", call -> {
            String device = string(call.json(), "device");
            boolean blocked = device != null && call.state.blockedDevices.contains(device);
            return Router.json(Router.map("stamp", blocked ? "jail" : "ok"));
        });

        // Player: HTTP 255 with {reason} when the device is blocked.
        router.on("POST", "/api/deviceBlocks/client/isMyDeviceBlocked", call -> {
            String device = string(call.json(), "deviceUniqueId");
            if (device != null && call.state.blockedDevices.contains(device)) {
                return Router.json(255, Router.map("reason", DEVICE_BLOCK_REASON));
            }
            return Router.json(Router.map("blocked", false));
        });

        // ---------------------------------------------------------------- API host: reports
        router.on("POST", "/api/reports", call -> {
            State.User user = call.tokenUser();
            if (user == null) return Router.json(401, Router.error("no valid token"));
            JsonElement body = call.json();
            if (!body.isJsonObject()) return Router.json(400, Router.error("report body must be a JSON object"));
            Map<String, Object> report = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                report.put(e.getKey(), Router.gson().fromJson(e.getValue(), Object.class));
            }
            report.put("_id", newId());
            report.put("reporter", user.id);
            report.put("created_at", now());
            report.put("medias", new ArrayList<String>());
            call.state.reports.add(report);
            return Router.json(201, report);
        });

        // One multipart part "file" per call; the player sends two pictures for one report.
        router.on("POST", "/api/medias/([^/]+)", call -> {
            if (call.tokenUser() == null) return Router.json(401, Router.error("no valid token"));
            String reportId = decode(call.group(1));
            Map<String, Object> report = null;
            for (Map<String, Object> r : call.state.reports) if (reportId.equals(r.get("_id"))) report = r;
            if (report == null) return Router.json(404, Router.error("no such report"));
            List<ApiMultipart.Part> parts = ApiMultipart.parse(call.request.getHeader("Content-Type"), call.bodyBytes());
            ApiMultipart.Part file = null;
            if (parts != null) for (ApiMultipart.Part p : parts) if ("file".equals(p.name)) file = p;
            if (file == null) return Router.json(400, Router.error("no file part"));
            @SuppressWarnings("unchecked")
            List<String> medias = (List<String>) report.get("medias");
            // The first file of a report is kept under the report id, later ones under id#n.
            String key = medias.isEmpty() ? reportId : reportId + "#" + medias.size();
            call.state.media.put(key, file.data);
            medias.add(key);
            return Router.json(201, Router.map("_id", key, "report", reportId,
                    "filename", file.filename, "size", file.data.length));
        });

        // ---------------------------------------------------------------- API host: categories, notices
        router.on("GET", "/api/categories", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Category c : call.state.categories) {
                list.add(Router.map("id", c.id, "description", c.description, "name", c.name, "photoThumb", c.photoThumb));
            }
            return Router.json(list);
        });

        router.on("GET", "/api/notices", call -> Router.json(noticesNewestFirst(call.state)));

        router.on("GET", "/api/notices/client/nowMain", call -> {
            for (State.Notice n : noticesNewestFirst(call.state)) if (n.isMain) return Router.json(n);
            return Router.json(404, Router.error("no main notice"));
        });

        router.on("GET", "/api/notices/([^/]+)", call -> {
            String id = decode(call.group(1));
            for (State.Notice n : call.state.notices) if (id.equals(n._id)) return Router.json(n);
            return Router.json(404, Router.error("no such notice"));
        });

        // ---------------------------------------------------------------- API host: quiz answers
        router.on("POST", "/api/submitAnswers", call -> {
            JsonElement body = call.json();
            if (!body.isJsonObject()) return Router.json(400, Router.error("answer body must be a JSON object"));
            JsonObject o = body.getAsJsonObject();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("_id", newId());
            answer.put("created_at", now());
            answer.put("quizCode", string(o, "quizCode"));
            answer.put("userId", string(o, "userId"));
            answer.put("mongoUserId", string(o, "mongoUserId"));
            answer.put("broadcastUuid", string(o, "broadcastUuid"));
            answer.put("masterUserId", string(o, "masterUserId"));
            answer.put("masterMongoUserId", string(o, "masterMongoUserId"));
            answer.put("correct", bool(o, "correct"));
            answer.put("reward", orZero(integer(o, "reward")));
            answer.put("quizType", orZero(integer(o, "quizType")));
            answer.put("answer", string(o, "answer"));
            answer.put("quizNumber", orZero(integer(o, "quizNumber")));
            answer.put("pic", string(o, "pic"));
            call.state.submitAnswers.add(answer);
            return Router.json(201, answer);
        });

        // Every answer of one broadcast, mongoUserId expanded to {_id, nick_name}.
        router.on("POST", "/api/submitAnswers/getQuizSettlement", call -> {
            String uuid = string(call.json(), "broadcastUuid");
            if (uuid == null) return Router.json(400, Router.error("no broadcastUuid"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : call.state.submitAnswers) {
                if (!uuid.equals(a.get("broadcastUuid"))) continue;
                Map<String, Object> out = new LinkedHashMap<>(a);
                State.User user = call.state.userByAuthId((String) a.get("mongoUserId"));
                if (user == null && a.get("userId") != null) user = call.state.users.get((String) a.get("userId"));
                out.put("mongoUserId", Router.map("_id", user != null ? user.authId : a.get("mongoUserId"),
                        "nick_name", user != null ? user.nick : ""));
                if (out.get("correct") == null) out.put("correct", false);
                list.add(out);
            }
            return Router.json(list);
        });

        // ---------------------------------------------------------------- shop host: wallets, gifts
        // The cookie client sends the web session; the payment side (buying cash) is not rebuilt.
        router.on("POST", "/api/v1/member/(wallet|donation|heart|hot)/open", call -> {
            State.User user = call.sessionUser();
            if (user == null) return Router.json(401, Router.error("not signed in"));
            switch (call.group(1)) {
                case "wallet":
                    return Router.json(Router.map("cash", user.cash));
                case "donation":
                    return Router.json(Router.map("donation", user.donation));
                case "heart":
                    return Router.json(Router.map("heart", user.heart));
                default:
                    return Router.json(Router.map("hot", user.hot));
            }
        });

        // GiftRequest {amount, receiver_id, item_id}: amount items from the session user to the
        // channel owner, told to the owner's chat room. The app only logs the answer.
        router.on("POST", "/api/v1/member/donate/product", call -> {
            State.User sender = call.sessionUser();
            if (sender == null) return Router.json(401, Router.error("not signed in"));
            JsonElement body = call.json();
            Integer amount = integer(body, "amount");
            String receiverId = string(body, "receiver_id");
            String itemId = string(body, "item_id");
            if (amount == null || amount <= 0) return Router.json(400, Router.error("amount must be positive"));
            if (itemId == null || !GIFT_ITEMS.containsKey(itemId)) return Router.json(400, Router.error("unknown item"));
            State.User receiver = receiverId == null ? null : call.state.users.get(receiverId);
            if (receiver == null || receiver.withdrawn) return Router.json(404, Router.error("no such receiver"));
            if (receiver.id.equals(sender.id)) return Router.json(400, Router.error("cannot give to oneself"));
            long price = (long) amount * GIFT_UNIT_PRICE;
            if (sender.cash < price) return Router.json(402, Router.error("not enough cash"));
            sender.cash -= (int) price;
            receiver.donation += (int) price;
            Map<String, Object> gift = new LinkedHashMap<>();
            gift.put("_id", newId());
            gift.put("by", sender.nick);
            gift.put("byid", sender.id);
            gift.put("bypic", String.valueOf(sender.pic));
            gift.put("receiver_id", receiver.id);
            gift.put("room", receiver.id);
            gift.put("item_id", itemId);
            gift.put("item_name", GIFT_ITEMS.get(itemId));
            gift.put("amount", amount);
            gift.put("combo", 1);
            gift.put("price", price);
            gift.put("stamp", System.currentTimeMillis());
            call.state.gifts.add(gift);
            // The receiver's room is told of the gift ("donated" row in every player there).
            ChatHub chat = ChatHub.of(call.state);
            if (chat != null) chat.notice(receiver.id, Router.map("type", "donated", "by", sender.nick, "byid", sender.id,
                    "bypic", gift.get("bypic"), "item_id", itemId, "item_name", gift.get("item_name"), "amount", amount, "combo", 1));
            return Router.json(Router.map("success", 1, "cash", sender.cash, "gift", gift));
        });

        // ---------------------------------------------------------------- search host
        // [{id, nick:[..], title:[..], game, live:[..], pic:[..]}] of users whose nick or channel
        // title contains the text.
        router.on("GET", "/search/(.*)", call -> {
            String text = decode(call.group(1)).trim().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> list = new ArrayList<>();
            if (text.isEmpty()) return Router.json(list);
            for (State.User u : call.state.users.values()) {
                if (u.withdrawn) continue;
                State.Channel c = call.state.channels.get(u.id);
                String title = c == null || c.title == null ? "" : c.title;
                boolean match = (u.nick != null && u.nick.toLowerCase(Locale.ROOT).contains(text))
                        || title.toLowerCase(Locale.ROOT).contains(text);
                if (!match) continue;
                list.add(Router.map(
                        "id", u.id,
                        "nick", Collections.singletonList(u.nick),
                        "title", Collections.singletonList(title),
                        "game", c == null || c.game == null ? "" : c.game,
                        "live", Collections.singletonList(c != null && c.live),
                        "pic", Collections.singletonList(String.valueOf(u.pic))));
            }
            return Router.json(list);
        });

        // ---------------------------------------------------------------- hub host (port 39393)
        // Plain stand-in: the YouTube side is Google's and is not rebuilt. The status follows the
        // session user: no linked Google account -> no_token, no YouTube channel -> no_channel.
        router.on("GET", "/youtube/authStatus", call -> {
            State.User user = call.sessionUser();
            if (user == null) return Router.json(401, Router.error("not signed in"));
            State.Channel channel = call.state.channels.get(user.id);
            String status;
            if (user.google == null || user.google.isEmpty()) status = "no_token";
            else if (channel == null || channel.youtube == null || channel.youtube.isEmpty()) status = "no_channel";
            else status = "ok";
            return Router.json(Router.map("status", status));
        });

        // ---------------------------------------------------------------- pictures (stand-ins)
        // fd.* /propic/{id}/{pic}[?thumbnail=true]: the picture the user uploaded under that
        // number (SettingsEndpoints), else a generated picture of an existing user. The {pic} part
        // is not checked (some callers send it empty or with stray quotes).
        router.on("GET", "/propic/([^/]+)(?:/([^/]*))?", call -> {
            State.User user = call.state.users.get(decode(call.group(1)));
            if (user == null) return Router.json(404, Router.error("no such picture"));
            byte[] uploaded = call.state.media.get("propic/" + user.id + "/" + call.group(2));
            if (uploaded != null) return ApiImages.answer(uploaded, "application/octet-stream");
            int size = "true".equals(call.query("thumbnail")) ? 64 : 160;
            return ApiImages.answer(images.picture("propic/" + user.id + "/" + user.pic, size, size, "png"), "image/png");
        });

        // fd.* /r/snapshot/{channel id}.jpg: the channel's live snapshot.
        router.on("GET", "/r/snapshot/([^/]+)\\.jpg", call -> {
            State.Channel channel = call.state.channels.get(decode(call.group(1)));
            if (channel == null) return Router.json(404, Router.error("no such snapshot"));
            return ApiImages.answer(images.picture("snapshot/" + channel.id, 320, 180, "jpg"), "image/jpeg");
        });

        // record host (port 10100) /snapshot/{recording uuid}.
        router.on("GET", "/snapshot/([^/]+)", call -> {
            String uuid = decode(call.group(1));
            for (State.Recording r : call.state.recordings) {
                if (uuid.equals(r.uuid)) {
                    return ApiImages.answer(images.picture("record/" + uuid, 320, 180, "jpg"), "image/jpeg");
                }
            }
            return Router.json(404, Router.error("no such recording"));
        });

        // Category tiles: photoThumb as given, or with "/thumbnail" removed (FavoriteChooseAdapter).
        router.on("GET", "/+(images/.+)", call -> {
            String path = "/" + decode(call.group(1));
            for (State.Category c : call.state.categories) {
                if (c.photoThumb == null) continue;
                String thumb = c.photoThumb.startsWith("/") ? c.photoThumb : "/" + c.photoThumb;
                if (path.equals(thumb) || path.equals(thumb.replace("/thumbnail", ""))) {
                    int size = path.equals(thumb) ? 96 : 200;
                    return ApiImages.answer(images.picture("category/" + c.id, size, size, "png"), "image/png");
                }
            }
            return Router.json(404, Router.error("no such image"));
        });

        // ---------------------------------------------------------------- video hosts (stand-ins)
        // Plain stand-in: the video stream host is not rebuilt. A live channel answers a live HLS
        // playlist that has no segment yet; any other channel 404.
        router.on("GET", "/live/play/([^/]+)/(low|orig)", call -> {
            State.Channel channel = call.state.channels.get(decode(call.group(1)));
            if (channel == null || !channel.live) return Router.json(404, Router.error("not live"));
            return Router.text(200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
        });

        // Plain stand-in for the recordings' video files (s3 /media-bucket/{uuid}.mp4): no video
        // file exists here, so every recording answers 404.
        router.on("GET", "/media-bucket/([^/]+)\\.mp4", call ->
                Router.json(404, Router.error("recorded video files are not served here")));

        // ---------------------------------------------------------------- cs.* and info pages
        router.on("GET", "/center/sub/(mterms\\.html|privacy\\.html|terms_global\\.php)", call -> {
            switch (call.group(1)) {
                case "mterms.html":
                    return page("이용약관", "<p>서비스 이용약관입니다.</p>");
                case "privacy.html":
                    return page("개인정보 처리방침", "<p>개인정보 처리방침입니다.</p>");
                default:
                    return page("Terms of Service", "<p>These are the terms of service.</p>");
            }
        });

        router.on("GET", "/sub/(privacy_global|notice|help|faq)\\.php", call -> {
            switch (call.group(1)) {
                case "privacy_global":
                    return page("Privacy Policy", "<p>This is the privacy policy.</p>");
                case "notice":
                    StringBuilder sb = new StringBuilder("<ul>");
                    for (State.Notice n : noticesNewestFirst(call.state)) {
                        sb.append("<li><h3>").append(html(n.title)).append("</h3><small>")
                                .append(html(n.created_at)).append("</small><p>")
                                .append(html(n.content)).append("</p></li>");
                    }
                    return page("공지사항", sb.append("</ul>").toString());
                case "help":
                    return page("도움말", "<p>도움이 필요하시면 공지사항과 자주 묻는 질문을 확인해 주세요.</p>");
                default:
                    return page("자주 묻는 질문", "<p>등록된 질문이 없습니다.</p>");
            }
        });
    }

    // -------------------------------------------------------------------- helpers

    private static Map<String, Object> auth(State state, State.User user) {
        return Router.map("token", state.newToken(user), "userid", user.authId);
    }

    private static State.User userByEmail(State state, String email) {
        for (State.User u : state.users.values()) {
            if (u.withdrawn) continue;
            if (email.equalsIgnoreCase(u.email) || email.equalsIgnoreCase(u.google)) return u;
        }
        return null;
    }

    private static List<State.Notice> noticesNewestFirst(State state) {
        List<State.Notice> list = new ArrayList<>(state.notices);
        list.sort((a, b) -> String.valueOf(b.created_at).compareTo(String.valueOf(a.created_at)));
        return list;
    }

    private static MockResponse page(String title, String body) {
        return Router.text(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                        + "<title>" + html(title) + "</title></head><body><h1>" + html(title) + "</h1>"
                        + body + "</body></html>");
    }

    private static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A path segment, percent-decoded ("+" read as a space, as URLEncoder writes it). */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static JsonPrimitive primitive(JsonElement body, String key) {
        if (body == null || !body.isJsonObject()) return null;
        JsonElement e = body.getAsJsonObject().get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsJsonPrimitive() : null;
    }

    private static String string(JsonElement body, String key) {
        JsonPrimitive p = primitive(body, key);
        return p == null ? null : p.getAsString();
    }

    private static Integer integer(JsonElement body, String key) {
        JsonPrimitive p = primitive(body, key);
        if (p == null) return null;
        try {
            return p.isNumber() ? p.getAsInt() : Integer.valueOf(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    private static Boolean bool(JsonElement body, String key) {
        JsonPrimitive p = primitive(body, key);
        if (p == null) return null;
        return p.isBoolean() ? p.getAsBoolean() : Boolean.valueOf(p.getAsString());
    }
}
