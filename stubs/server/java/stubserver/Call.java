/*
 * Part of the backend replacement (stubs/server): one HTTP request as a handler sees it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/** A request with its path match, query, body and the caller's identity (session cookie or token). */
public final class Call {
    public final RecordedRequest request;
    public final State state;
    public final Matcher path;
    private final HttpUrl url;
    private byte[] body;

    Call(RecordedRequest request, State state, Matcher path) {
        this.request = request;
        this.state = state;
        this.path = path;
        this.url = HttpUrl.parse("http://localhost" + request.getPath());
    }

    /** The host the app asked for (from the Host header, without port). */
    public String host() {
        String host = request.getHeader("Host");
        if (host == null) return "";
        int colon = host.lastIndexOf(':');
        return colon > 0 ? host.substring(0, colon) : host;
    }

    public String method() {
        return request.getMethod();
    }

    /** A path group of the route's pattern. */
    public String group(int i) {
        return path.group(i);
    }

    public String query(String name) {
        return url == null ? null : url.queryParameter(name);
    }

    /** A field of an application/x-www-form-urlencoded body, or null. */
    public String form(String name) {
        HttpUrl fields = HttpUrl.parse("http://localhost/?" + bodyText());
        return fields == null ? null : fields.queryParameter(name);
    }

    public int queryInt(String name, int fallback) {
        String value = query(name);
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public byte[] bodyBytes() {
        if (body == null) body = request.getBody().readByteArray();
        return body;
    }

    public String bodyText() {
        return new String(bodyBytes(), StandardCharsets.UTF_8);
    }

    /** The JSON body, or JSON null when there is none or it is not JSON. */
    public JsonElement json() {
        try {
            JsonElement element = new JsonParser().parse(bodyText());
            return element == null ? com.google.gson.JsonNull.INSTANCE : element;
        } catch (RuntimeException e) {
            return com.google.gson.JsonNull.INSTANCE;
        }
    }

    /** The value of a cookie sent in any Cookie header, or null. */
    public String cookie(String name) {
        for (String header : request.getHeaders().values("Cookie")) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) return pair[1];
            }
        }
        return null;
    }

    /** The user of the session cookie "viscoop", or null when there is no valid session. */
    public State.User sessionUser() {
        return state.userOfSession(cookie(State.SESSION_COOKIE));
    }

    /** The user of the "Authorization: bearer <token>" header, or null when it is missing or unknown. */
    public State.User tokenUser() {
        String header = request.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, "bearer ", 0, 7)) return null;
        return state.userOfToken(header.substring(7).trim());
    }
}
