/*
 * Part of the backend replacement (stubs/server): the web host (m.*, service.example, ...): the
 * /s/... and /auth/... calls the app makes, except /s/chat/... (ChatEndpoints). This class holds
 * the account calls (sign-in, sign-up, session status, Google token sign-in, the e-mail login page,
 * account linking pages, push registration); WebChannels holds the channel, follow, recording, chart and broadcast calls.
 *
 * A session starts at POST /s/login, at a successful POST /s/regmember and at GET
 * /auth/google/token; each answers with "Set-Cookie: viscoop=<session id>; Path=/; Domain=<site>". Every other
 * call finds its user through that cookie (Call.sessionUser()).
 *
 * Left out on purpose, because nothing in the app calls them: /auth/local
 * (EmailSignInActivity.requestSignIn is never called), /s/update_check/gp, /s/mileage/daily,
 * /s/set_network, /s/change/category, /s/livecount. The settings screens' calls (/s/m/logout,
 * /s/delmember, /s/change/...) are in SettingsEndpoints, /s/likelist in SeeMoreEndpoints,
 * /s/change/hub/title in BroadcastEndpoints.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;

final class WebEndpoints {
    private WebEndpoints() {
    }

    /** Shortest password /s/regmember accepts; a shorter one is answered with "pass": 1. */
    static final int MIN_PASSWORD_LENGTH = 4;

    static void register(Router router) {
        final WebState web = new WebState();

        // ------------------------------------------------------------------ sign-in and session
        // POST /s/login, form fields emailnick and password (in the body, as the app sends them).
        // Right nick or e-mail and password -> {"success":1} and a new session cookie; anything
        // else -> {"success":0}; a withdrawn user with the right password -> HTTP 500, which
        // NewSignInActivity shows as "withdrawn user".
        router.on("POST", "/s/login", call -> {
            String login = trim(call.form("emailnick"));
            String password = call.form("password");
            State.User user = login.isEmpty() ? null : call.state.userByNickOrEmail(login);
            if (user == null || password == null || !password.equals(user.password)) {
                return Router.json(Router.map("success", 0));
            }
            if (user.withdrawn) {
                return Router.json(500, Router.map("success", 0, "error", "withdrawn member"));
            }
            return signIn(call, user, Router.json(Router.map("success", 1)));
        });

        // GET /s/mylogin: the session user as MyLogin, or {"login":0} without a valid session.
        router.on("GET", "/s/mylogin", call -> {
            State.User user = call.sessionUser();
            if (user == null) return Router.json(Router.map("login", 0));
            return Router.json(myLogin(user));
        });

        // POST /s/regmember, form fields nick, email and password (NewSignUpActivity and the sign-up page
        // local_mobilelogin.html). OldSignUp: email is an int (1 = taken), nick a string ("1" =
        // taken), pass an int (1 = password too short). On success the new user (with its channel)
        // is signed in, because the app asks /s/mylogin next.
        router.on("POST", "/s/regmember", call -> {
            String nick = trim(call.form("nick"));
            String email = trim(call.form("email"));
            String password = call.form("password");
            boolean nickTaken = !nick.isEmpty() && taken(call.state, nick);
            boolean emailTaken = !email.isEmpty() && taken(call.state, email);
            boolean passBad = password == null || password.length() < MIN_PASSWORD_LENGTH;
            if (nick.isEmpty() || email.isEmpty() || nickTaken || emailTaken || passBad) {
                return Router.json(Router.map("success", 0,
                        "email", emailTaken ? 1 : 0,
                        "nick", nickTaken ? "1" : "0",
                        "pass", passBad ? 1 : 0));
            }
            State.User user = call.state.addUser(nick, email, password);
            return signIn(call, user, Router.json(Router.map("success", 1,
                    "email", 0, "nick", "0", "pass", 0)));
        });

        // GET /auth/google/token?id_token=... (SignInActivity).
        // Plain stand-in: Google sign-in is not rebuilt and no Google signature is checked. The id
        // token is read as the JWT it is: the "email" claim of its payload names the Google
        // account. The user whose linked Google e-mail (State.User.google) or, failing that, whose
        // own e-mail equals it (case-insensitive) is signed in (cookie) and answered as MyLogin
        // with login 1. No such (or a withdrawn) user -> HTTP 401, which sends the app to its
        // Google sign-up page.
        router.on("GET", "/auth/google/token", call -> {
            String email = googleEmail(trim(call.query("id_token")));
            State.User user = email.isEmpty() ? null : userByGoogleEmail(call.state, email);
            if (user == null || user.withdrawn) {
                return Router.json(401, Router.map("login", 0, "error", "no member with this Google account"));
            }
            return signIn(call, user, Router.json(myLogin(user)));
        });

        // GET /auth/google and /auth/twitch: the pages YoutubeRegWebViewActivity opens on
        // service.example to link a YouTube (Google) or Twitch account to the signed-in user.
        // Plain stand-in: Google's and Twitch's own sign-in are not rebuilt. The page links at
        // once: the Google account is ?email= when given, else the user's own e-mail; the Twitch
        // account is ?account= when given, else the user's nick. It then redirects to
        // https://<host>/#_=_, the address at which the app closes the page. Without a session the
        // page says so (401).
        router.on("GET", "/auth/(google|twitch)", call -> {
            State.User user = call.sessionUser();
            if (user == null) {
                return Router.text(401, "text/html; charset=utf-8",
                        "<!DOCTYPE html><html><body><p>로그인이 필요합니다.</p></body></html>");
            }
            if (call.group(1).equals("google")) {
                String email = trim(call.query("email"));
                user.google = email.isEmpty() ? user.email : email;
            } else {
                String account = trim(call.query("account"));
                user.twitch = account.isEmpty() ? user.nick : account;
            }
            String host = call.host().isEmpty() ? "service.example" : call.host();
            return new MockResponse().setResponseCode(302)
                    .setHeader("Location", "https://" + host + "/#_=_")
                    .setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("");
        });

        // GET /m/login: the e-mail login page LoginWebViewActivity opens (whichLogin 3), in its
        // plainest working form: the form signs in through POST /s/login and then hands back to
        // the app through its bridge, window.android.openPage("Back").
        router.on("GET", "/m/login", call -> Router.text(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>로그인</title></head><body>"
                + "<form id=\"f\"><input id=\"n\" placeholder=\"닉네임 또는 이메일\"><input id=\"p\" type=\"password\" placeholder=\"비밀번호\">"
                + "<button>로그인</button><p id=\"e\"></p></form><script>"
                + "document.getElementById('f').onsubmit=function(ev){ev.preventDefault();"
                + "fetch('/s/login',{method:'POST',credentials:'include',body:new URLSearchParams({"
                + "emailnick:document.getElementById('n').value,password:document.getElementById('p').value})})"
                + ".then(function(r){return r.json();}).then(function(j){if(j.success==1){window.android.openPage('Back');}"
                + "else{document.getElementById('e').textContent='로그인 정보가 올바르지 않습니다.';}});};"
                + "</script></body></html>"));

        // ------------------------------------------------------------------ push registration
        // GET /s/gcm/register?regid&serial (gcm/ShareExternalServer, at the splash screen, before
        // any sign-in): keeps registration id -> device serial in state.pushRegistrations.
        router.on("GET", "/s/gcm/register", call -> {
            String regId = trim(call.query("regid"));
            if (regId.isEmpty()) return Router.json(Router.map("success", 0));
            String serial = call.query("serial");
            call.state.pushRegistrations.put(regId, serial == null ? "" : serial);
            return Router.json(Router.map("success", 1));
        });

        WebChannels.register(router, web);
    }

    /**
     * Starts a session for the user (ending the one the request came with) and sets its cookie for
     * the whole site (m.site.example -> Domain=site.example), where the web pages' bridges read it.
     */
    static MockResponse signIn(Call call, State.User user, MockResponse response) {
        String old = call.cookie(State.SESSION_COOKIE);
        if (old != null) call.state.sessions.remove(old);
        String session = call.state.newSession(user);
        String host = call.host();
        String site = host.split("\\.").length > 2 ? host.substring(host.indexOf('.') + 1) : host;
        String domain = site.contains(".") ? "; Domain=" + site : "";
        return response.addHeader("Set-Cookie", State.SESSION_COOKIE + "=" + session + "; Path=/" + domain);
    }

    /**
     * MyLogin of a signed-in user. google/twitch hold the linked account or "0" when none is
     * linked, googleAuth/twitchAuth "1" when linked, else "0" (HubSettingActivity compares them
     * with equals, so they are never null). daily is 0: nothing in the app records attendance.
     */
    static java.util.Map<String, Object> myLogin(State.User user) {
        boolean google = user.google != null && !user.google.isEmpty();
        boolean twitch = user.twitch != null && !user.twitch.isEmpty();
        return Router.map(
                "login", 1,
                "id", user.id,
                "nick", user.nick,
                "email", user.email,
                "pic", user.pic,
                "daily", 0,
                "google", google ? user.google : "0",
                "googleAuth", google ? "1" : "0",
                "twitch", twitch ? user.twitch : "0",
                "twitchAuth", twitch ? "1" : "0");
    }

    /** A nick or e-mail is taken when some user (withdrawn ones included) has it as nick or e-mail. */
    private static boolean taken(State state, String nickOrEmail) {
        for (State.User u : state.users.values()) {
            if (nickOrEmail.equalsIgnoreCase(u.nick) || nickOrEmail.equalsIgnoreCase(u.email)) return true;
        }
        return false;
    }

    /** The "email" claim of an id token's payload (its base64url JSON middle part), or "". */
    static String googleEmail(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) return "";
        try {
            JsonElement claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            JsonElement email = claims.isJsonObject() ? claims.getAsJsonObject().get("email") : null;
            return email == null || !email.isJsonPrimitive() ? "" : email.getAsString().trim();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static State.User userByGoogleEmail(State state, String email) {
        String wanted = email.toLowerCase(Locale.ROOT);
        for (State.User u : state.users.values()) {
            if (u.google != null && u.google.toLowerCase(Locale.ROOT).equals(wanted)) return u;
        }
        for (State.User u : state.users.values()) {
            if (u.email != null && u.email.toLowerCase(Locale.ROOT).equals(wanted)) return u;
        }
        return null;
    }

    static String trim(String text) {
        return text == null ? "" : text.trim();
    }
}
