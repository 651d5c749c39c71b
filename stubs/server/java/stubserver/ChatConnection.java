/*
 * Part of the backend replacement (stubs/server): one chat websocket connection
 * (GET /x/newchat/websocket/). The identity is the user of the session cookie sent with the
 * upgrade request; a connection without a valid session may listen but not speak.
 */
package stubserver;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class ChatConnection extends WebSocketListener {

    private final ChatHub hub;
    private final State state;
    /** Id of the session user at upgrade time, or null for a connection without a session. */
    final String userId;
    /** The room this connection has entered (the channel id), or null before enterRoom. */
    String room;
    volatile WebSocket socket;
    private boolean closed;

    ChatConnection(ChatHub hub, State state, String userId) {
        this.hub = hub;
        this.state = state;
        this.userId = userId;
    }

    /** The connection's user as the state knows it now (null once withdrawn or without session). */
    State.User user() {
        if (userId == null) return null;
        State.User user = state.users.get(userId);
        return user == null || user.withdrawn ? null : user;
    }

    boolean send(String text) {
        WebSocket ws = socket;
        return ws != null && !closed && ws.send(text);
    }

    /** Closes this connection from the server side and forgets it. Call under the state lock. */
    void close(int code, String reason) {
        WebSocket ws = socket;
        if (ws != null && !closed) ws.close(code, reason);
        closed = true;
        hub.remove(this);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        synchronized (state) {
            socket = webSocket;
            hub.add(this);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        synchronized (state) {
            if (socket == null) socket = webSocket;
            try {
                hub.handle(this, text);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        synchronized (state) {
            closed = true;
            hub.remove(this);
        }
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        synchronized (state) {
            closed = true;
            hub.remove(this);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        synchronized (state) {
            closed = true;
            hub.remove(this);
        }
    }
}
