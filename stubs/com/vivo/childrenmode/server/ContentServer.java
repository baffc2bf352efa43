package com.vivo.childrenmode.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the content server the app fetches its content from (net.ContentNetClient), which
 * can't be had: an HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 at a free port.
 *
 * Each path has one Handler; each area of the app (HomeContent, Orders, ...) is a class that
 * registers its paths in its constructor (listed in start()) and reads its data files from
 * stubs/server/&lt;area&gt;/ through data(). A request's parameters are its query and its form body;
 * every answer is the app's envelope {code, msg, data}: code 0 with what the handler returns, or
 * an ApiError's code: 10000 a parameter is missing, 10001 a parameter is not valid, 10002 no
 * handler for the path, 10003 the handler failed; 20000 and up are the areas' own (20000 no
 * content, 20005 no such age group). What clients send is kept in the areas' memory while the
 * server runs. "{server}" in a data file stands for the server's own address (pictures it serves
 * from stubs/server/pic/, and HTML pages, a path ending in .html, from their area's folder).
 *
 * It stands in for the upgrade server too: upgrade/check answers the upgrade SDK (its stand-in,
 * com.vivo.upgrade.library.UpgradeClient) with the newest version, upgrade(), as it is (no
 * envelope), and the package it names (a path ending in .apk) is served from stubs/server/upgrade/.
 * The feedback page is stubs/server/feedback.html.
 */
public final class ContentServer {
    public static final int OK = 0;
    public static final int MISSING_PARAM = 10000;
    public static final int BAD_PARAM = 10001;
    public static final int NO_HANDLER = 10002;
    public static final int SERVER_ERROR = 10003;
    public static final int NO_CONTENT = 20000;
    public static final int NO_SUCH_GROUP = 20005;

    /** The folder of the data files; the build runs from the project's root. */
    public static final File DATA_DIR = new File("stubs/server");
    static final Gson GSON = new Gson();

    /** Answers one path; returns the envelope's data (a JsonElement, a bean or null). */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    public static final class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class Request {
        public final String method;
        private final Map<String, String> params;

        Request(String method, Map<String, String> params) {
            this.method = method;
            this.params = params;
        }

        /** null when the request has no such parameter. */
        public String param(String name) {
            return params.get(name);
        }

        public String require(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(MISSING_PARAM, "missing " + name);
            }
            return value;
        }

        public int intParam(String name, int def) throws ApiError {
            return params.get(name) == null ? def : requireInt(name);
        }

        public int requireInt(String name) throws ApiError {
            try {
                return Integer.parseInt(require(name));
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_PARAM, name + " is not a number");
            }
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private volatile long clockOffset;
    private final JsonObject upgrade;
    private Accounts accounts;

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.createContext("/", this::serve);
        upgrade = data("upgrade.json").getAsJsonObject();
    }

    /** Starts a server with every area's paths; url() is its address. */
    public static ContentServer start() throws IOException {
        ContentServer contentServer = new ContentServer();
        new HomeContent(contentServer);
        Purchases purchases = new Purchases(contentServer);
        new Orders(contentServer, purchases);
        contentServer.accounts = new Accounts(contentServer);
        new Stories(contentServer);
        new GrowthReports(contentServer);
        new Favorites(contentServer);
        new Videos(contentServer, purchases);
        new StoreApps(contentServer);
        contentServer.server.start();
        return contentServer;
    }

    /** The server's time: the machine's, moved on by advance(). */
    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's time on (a test lets an unpaid order's 30 minutes pass). */
    public void advance(long millis) {
        clockOffset += millis;
    }

    /** The newest version the upgrade check lists: upgrade.json as read at the start (a test may change it). */
    public JsonObject upgrade() {
        return upgrade;
    }

    /** The child's role (bean.Role's fields, as sent) the account was last sent, or null. */
    public JsonObject role(String openId) {
        return accounts.role(openId);
    }

    /** The address the app's content_server_url setting points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes handler answer path (without its leading "/"). */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** A data file of stubs/server, "{server}" replaced by the server's address. */
    public JsonElement data(String file) {
        try {
            String text = new String(Files.readAllBytes(new File(DATA_DIR, file).toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{server}", url()));
        } catch (IOException e) {
            throw new IllegalStateException("data file " + file, e);
        }
    }

    /** A time as the app reads it, e.g. 2024-05-01 09:30:00. */
    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
    }

    /** The elements of list whose array field holds value (e.g. the banners of age group 3). */
    public static JsonArray having(JsonArray list, String field, int value) {
        JsonArray out = new JsonArray();
        for (JsonElement element : list) {
            JsonArray values = element.getAsJsonObject().getAsJsonArray(field);
            for (JsonElement v : values) {
                if (v.getAsInt() == value) {
                    out.add(element);
                    break;
                }
            }
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("upgrade/check")) {
            send(exchange, 200, upgrade.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("pic/") || path.endsWith(".html") || path.endsWith(".apk")) {
            File file = new File(DATA_DIR, path);
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        JsonObject envelope = new JsonObject();
        Handler handler = handlers.get(path);
        try {
            if (handler == null) {
                throw new ApiError(NO_HANDLER, "no handler for " + path);
            }
            Object data = handler.handle(new Request(exchange.getRequestMethod(), params));
            envelope.addProperty("code", OK);
            envelope.addProperty("msg", "success");
            envelope.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (ApiError e) {
            envelope.addProperty("code", e.code);
            envelope.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            envelope.addProperty("code", SERVER_ERROR);
            envelope.addProperty("msg", e.toString());
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
