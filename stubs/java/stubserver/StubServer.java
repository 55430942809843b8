// Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver + Gson) on
// 127.0.0.1 that answers the endpoints the app calls, in the app's envelope, from state kept in
// memory and seed content read from the data files under stubs/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Settings: system property {@code stubserver.port} (0 = any free port) and
 * {@code stubserver.data} (seed directory, default {@code stubs/data} relative to the working dir).
 * Each area of the backend is one {@link Area} class listed in {@link #areas()}.
 */
public final class StubServer {
    private static volatile StubServer current;

    private final int port;
    private final SeedData data;
    private final State state;
    private final Router router = new Router();
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    public StubServer() {
        this(Integer.getInteger("stubserver.port", 0),
                Path.of(System.getProperty("stubserver.data", "stubs/data")));
    }

    public StubServer(int port, Path dataDir) {
        this.port = port;
        this.data = new SeedData(dataDir);
        this.state = new State(data);
        for (Area area : areas()) {
            area.register(router, this);
        }
    }

    private static List<Area> areas() {
        return List.of(new ConfigRoutes(), new AdRoutes(), new UserRoutes(), new WebRoutes(),
                new DiscoveryRoutes(), new SearchRoutes(), new PersonalRoutes(),
                new StudyRoutes(),
                new OralCalcRoutes(),
                new ReportRoutes(),
                new MediaRoutes(), new ReadRoutes(),
                new AccountRoutes(), new CoinHistoryRoutes(),
                new QrRoutes(), new CharacterRoutes(), new FeedbackRoutes(),
                new WrongTopicRoutes(),
                new PayRoutes(),
                new PenRoutes());
    }

    /** Starts listening and returns the base URL, e.g. {@code http://127.0.0.1:40123}. */
    public synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        current = this;
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        if (current == this) {
            current = null;
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public State state() {
        return state;
    }

    public SeedData data() {
        return data;
    }

    /** The server started last (tests reach its state through this). */
    public static StubServer current() {
        return current;
    }

    /** The SMS code the running server last sent to this phone, or null. */
    public static String lastSmsCode(String phone) {
        StubServer s = current;
        return s == null ? null : s.state.smsCode(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, this);
            reply = router.dispatch(request);
        } catch (Request.BadRequest e) {
            reply = Reply.fail(602, e.getMessage());
        } catch (Exception e) {
            reply = Reply.error(500, 500, "服务器错误: " + e);
        }
        try (exchange) {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean noBody = reply.body.length == 0 || "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("stubserver.port", 8090);
        StubServer s = new StubServer(port, Path.of(System.getProperty("stubserver.data", "stubs/data")));
        System.out.println("stub server at " + s.start());
        Thread.currentThread().join();
    }
}
