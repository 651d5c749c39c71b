/*
 * Part of the backend replacement (stubs/server): routes each request by method and path to the
 * handler that computes its answer from the state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class Router extends Dispatcher {

    /** Computes the answer to one request. */
    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final State state;
    private final List<Route> routes = new ArrayList<>();

    Router(State state) {
        this.state = state;
    }

    /**
     * Adds a route: method ("GET", "POST" or "*") and a regular expression that the whole path
     * (without the query) must match; its groups are available through Call.group().
     */
    public Router on(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String target = request.getPath();
        String path = target == null ? "/" : target.split("\\?", 2)[0];
        synchronized (state) {
            Integer outage = state.outages.get(path);
            if (outage != null) {
                return outage == 0 ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : json(outage, error("unavailable"));
            }
        }
        for (Route route : routes) {
            if (!route.method.equals("*") && !route.method.equals(request.getMethod())) continue;
            Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) continue;
            try {
                synchronized (state) {
                    return route.handler.handle(new Call(request, state, matcher));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return json(500, error(e.toString()));
            }
        }
        return json(404, error("no such endpoint: " + request.getMethod() + " " + path));
    }

    /** A JSON answer with the given status. */
    public static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body instanceof String ? (String) body : GSON.toJson(body));
    }

    public static MockResponse json(Object body) {
        return json(200, body);
    }

    public static MockResponse text(int code, String contentType, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", contentType).setBody(body);
    }

    public static java.util.Map<String, Object> error(String message) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("error", message);
        return map;
    }

    /** A map from alternating keys and values, for JSON answers. */
    public static java.util.Map<String, Object> map(Object... pairs) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    public static Gson gson() {
        return GSON;
    }
}
