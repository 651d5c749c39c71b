/*
 * The backend replacement (stubs/server): a small working stand-in for the app's own service,
 * written from the app's calls. It listens on this machine on the ports the app's URLs use
 * (443 for the https hosts, 39393 for the hub host, 25671 for the play host, 10100 for the
 * recordings host, 80 for the plain http pages); the hosts file stubs/hosts maps every host the
 * app names to 127.0.0.1, and
 * stubs/truststore.p12 trusts its certificate (stubs/server/server.p12). Its state starts from
 * a data file (stubs/server/data.json unless another is given).
 *
 * Standalone: mvn -B test-compile exec:exec@server
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;

public final class BackendServer {

    public static final String DEFAULT_DATA = "stubs/server/data.json";
    static final String KEY_STORE = "stubs/server/server.p12";
    static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
    static final int[] HTTPS_PORTS = {443, 39393, 25671, 10100};
    static final int HTTP_PORT = 80;

    private final State state;
    private final List<MockWebServer> servers = new ArrayList<>();

    private BackendServer(State state) {
        this.state = state;
    }

    /** Starts the service on its ports with the state of the default data file. */
    public static BackendServer start() throws IOException {
        try (Reader data = new InputStreamReader(new FileInputStream(DEFAULT_DATA), StandardCharsets.UTF_8)) {
            return start(data);
        }
    }

    /**
     * Starts the service with the state of the given data. Create it inside a Robolectric test
     * (not in @BeforeClass), so that its TLS context comes from the provider the test runs with.
     */
    public static BackendServer start(Reader data) throws IOException {
        BackendServer backend = new BackendServer(State.load(data));
        Router router = new Router(backend.state);
        WebEndpoints.register(router);
        ApiEndpoints.register(router);
        ChatEndpoints.register(router);
        RecordingEndpoints.register(router);
        SettingsEndpoints.register(router);
        PrivateMessageEndpoints.register(router);
        SeeMoreEndpoints.register(router);
        BroadcastEndpoints.register(router);
        SSLContext tls = tlsContext();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            for (int port : HTTPS_PORTS) {
                MockWebServer server = backend.newServer(router);
                server.useHttps(tls.getSocketFactory(), false);
                server.start(loopback, port);
            }
            backend.newServer(router).start(loopback, HTTP_PORT);
        } catch (IOException e) {
            backend.stop();
            throw e;
        }
        return backend;
    }

    private MockWebServer newServer(Router router) {
        MockWebServer server = new MockWebServer();
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(router);
        servers.add(server);
        return server;
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load " + KEY_STORE, e);
        }
    }

    public State state() {
        return state;
    }

    public void stop() {
        for (MockWebServer server : servers) {
            try {
                server.shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        servers.clear();
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = args.length > 0
                ? start(new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8))
                : start();
        System.out.println("backend replacement listening on 127.0.0.1, ports 443, 39393, 25671, 10100 and 80; Ctrl-C stops it");
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        Thread.currentThread().join();
    }
}
