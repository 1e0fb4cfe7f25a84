// The server stand-in: the app's server cannot be had, so this small working replacement speaks
// its protocol (the AESRequest envelope that QiWeiHttpRequest posts, answers that the handlers
// read), keeps its state in memory (State, loaded from seed.json) and serves what Routes lists:
// API paths under /api/ and /test/api/, plain pages under the root (/web/…, /app/…).
// It listens on 127.0.0.1. StubServer.start(port) is the one way in for the start and the tests.
package com.minevex.qiwei.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minevex.qiwei.QiWei;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {

    private static StubServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String root;
    private final File seedFile;
    private final Routes routes;
    private volatile State state;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger inFlight = new AtomicInteger();

    /**
     * Starts the server on 127.0.0.1:port (0: any free port) and sets the system property
     * qiwei.server to its root URL, which QiWei reads when it is first loaded. QiWei reads it only
     * once per class loader: when QiWei already holds a root on this machine, the server listens
     * there instead. A second call in the same class loader returns the running server with its
     * state reloaded from the seed.
     */
    public static synchronized StubServer start(int port) throws Exception {
        if (running != null) {
            running.reset();
            return running;
        }
        Routes routes = new Routes();
        String root = "http://127.0.0.1:" + port + "/";
        HttpServer http = bind(port);
        if (port == 0) {
            root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }
        System.setProperty("qiwei.server", root);
        URI inUse = URI.create(QiWei.FORMAL_BASE_URL).resolve("/");
        if (inUse.getPort() != http.getAddress().getPort()) {
            http.stop(0);
            root = inUse.toString();
            try {
                http = bind(inUse.getPort() == -1 ? 80 : inUse.getPort());
            } catch (IOException e) {
                throw new IllegalStateException("QiWei was loaded before the server stand-in started and points at "
                        + root + ", which is taken", e);
            }
            System.setProperty("qiwei.server", root);
        }
        try {
            running = new StubServer(http, root, routes);
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        return running;
    }

    /** The running server, or null. */
    public static synchronized StubServer running() {
        return running;
    }

    private static HttpServer bind(int port) throws IOException {
        return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    private StubServer(HttpServer http, String root, Routes routes) throws Exception {
        this.http = http;
        this.root = root;
        this.routes = routes;
        String seed = System.getProperty("qiwei.seed");
        this.seedFile = new File(seed != null ? seed : "stubs/server/seed.json");
        this.state = new State(seedFile);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        log("listening on " + root + " (seed " + seedFile + ")");
    }

    /** The root URL, ending in '/'. */
    public String root() {
        return root;
    }

    public State state() {
        return state;
    }

    /** Drops everything that requests changed: the state is loaded from the seed again. */
    public void reset() throws Exception {
        state = new State(seedFile);
        log.clear();
        log("state reloaded from " + seedFile);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** Prints a line to standard output and keeps it (see log()). */
    public void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** True while no request is being answered. */
    public boolean idle() {
        return inFlight.get() == 0;
    }

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String apiPath = path.startsWith("test/api/") ? path.substring(9)
                    : path.startsWith("api/") ? path.substring(4) : null;
            if (apiPath != null) {
                answerApi(ex, apiPath);
            } else {
                answerPage(ex, path);
            }
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
            inFlight.decrementAndGet();
        }
    }

    private void answerApi(HttpExchange ex, String path) throws Exception {
        Routes.RawEndpoint raw = routes.rawFor(path);
        if (raw != null) {
            raw.handle(this, ex, path);
            return;
        }
        Routes.Route route = routes.api.get(path);
        if (route == null || !"POST".equals(ex.getRequestMethod())) {
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404");
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject envelope = new JsonParser().parse(text).getAsJsonObject();
        long timestamp = envelope.get("timestamp").getAsLong();
        String key = Wire.key(timestamp);
        String aes = Call.str(envelope, "body");
        JsonObject out = new JsonObject();
        if (aes == null || !Wire.sign(aes, timestamp, key).equals(Call.str(envelope, "sign"))) {
            out.addProperty("code", Reply.ILLEGAL);
            out.addProperty("msg", "bad_sign");
            log("POST " + path + " -> 1 (bad sign)");
            send(ex, 200, "application/json", out.toString());
            return;
        }
        JsonObject body = new JsonParser().parse(Wire.decrypt(key, aes)).getAsJsonObject();
        String token = Call.str(envelope, "token");
        if (token == null) {
            token = Call.str(body, "token");
        }
        State s = state;
        Reply reply;
        String who;
        synchronized (s) {
            Call call = new Call(this, s, path, body, token);
            who = call.userId;
            if (route.needsToken && call.userId == null) {
                reply = Reply.error(Reply.BAD_TOKEN, "token_invalid");
            } else if (AppApi.tooOld(s, path, ex.getRequestHeaders().getFirst("User-Agent"))) {
                reply = Reply.error(AppApi.TOO_OLD, "too_old_version");
            } else {
                reply = route.endpoint.handle(call);
            }
        }
        out.addProperty("code", reply.code);
        if (reply.data != null) {
            out.addProperty("data", Wire.encrypt(key, State.GSON.toJson(reply.data)));
        }
        if (reply.msg != null) {
            out.addProperty("msg", reply.msg);
        }
        log("POST " + path + (who != null ? " (user " + who + ")" : "") + " -> " + reply.code
                + (reply.msg != null ? " " + reply.msg : ""));
        send(ex, 200, "application/json", out.toString());
    }

    private void answerPage(HttpExchange ex, String path) throws Exception {
        Routes.RawEndpoint raw = routes.rawPageFor(path);
        if (raw != null) {
            raw.handle(this, ex, path);
            return;
        }
        Routes.Page page = routes.pages.get(path);
        String html = page == null ? null : page.html(this, ex.getRequestURI().getQuery());
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (html == null ? 404 : 200));
        if (html == null) {
            send(ex, 404, "text/html", "<html><body>not found</body></html>");
        } else {
            send(ex, 200, "text/html", html);
        }
    }

    /** Answers text of this type (UTF-8); an empty text (as HEAD has) goes without a body. */
    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
