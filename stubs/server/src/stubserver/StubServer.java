/*
 * Stand-in for the app's back end (api.example, questionbank.example, pay.example, ...), which can't
 * be had here. A small HTTP server on this machine: the app's Network sends every request to it with
 * the original host as the first path segment (/api.example/user/login). Each area of the app has a
 * Module that registers its endpoints and keeps real state in memory, seeded from data/<area>.json.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** The areas' modules, each registering its endpoints. */
    private static final Module[] MODULES = {
            new AccountModule(),
            new AppModule(),
            new OrderModule(),
            new DocumentModule(),
            new CommunityModule(),
            new MessageModule(),
            new ScanModule(),
            new CourseModule(),
            new CourseDetailModule(),
            new PlanModule(),
            new QuestionBankModule(),
    };

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final File dataDir;

    /** One area's endpoints and state. */
    public interface Module {
        /** Registers the endpoints; called again (after {@link StubServer#reset()}) with fresh seed data. */
        void register(StubServer server);
    }

    /** An endpoint: gets the request, returns the reply. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Map<String, String> vars) {
            if (!(this.method.equals("*") || this.method.equals(method)) || path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        reset();
    }

    /** Starts a server on this port (0: a free one) with the data of stubs/server/data. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, findDataDir());
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + server.baseUrl());
    }

    private static File findDataDir() {
        String dir = System.getProperty("stubserver.data");
        if (dir != null) {
            return new File(dir);
        }
        File here = new File("stubs/server/data").getAbsoluteFile();
        return here.isDirectory() ? here : new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The address of a page or file that the server hands out, e.g. url("res.example/video/1.mp4"). */
    public String url(String hostAndPath) {
        return baseUrl() + hostAndPath;
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops all state and registers every module again from its seed data. */
    public synchronized void reset() {
        routes.clear();
        for (Module module : MODULES) {
            module.register(this);
        }
    }

    /** Seed data of one area: data/<name>.json, or an empty object. */
    public JsonObject seed(String name) {
        File file = new File(dataDir, name + ".json");
        if (!file.isFile()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** method: GET, POST, ... or * ; pattern: host/path with {name} segments, e.g. "api.example/course/{id}". */
    public synchronized void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /**
     * Like {@link #on}, but ahead of the routes there (a test's own answer). A handler that
     * returns null hands the request on to the next route that matches.
     */
    public synchronized void first(String method, String pattern, Handler handler) {
        routes.add(0, new Route(method, pattern, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            String[] segments = path.split("/");
            List<Route> candidates;
            synchronized (this) {
                candidates = new ArrayList<>(routes);
            }
            reply = null;
            byte[] body = null;
            for (Route route : candidates) {
                Map<String, String> vars = new LinkedHashMap<>();
                if (route.matches(exchange.getRequestMethod(), segments, vars)) {
                    Request request = new Request(exchange, vars, body);
                    body = request.body;
                    reply = route.handler.handle(request);
                    if (reply != null) {
                        break;
                    }
                }
            }
            if (reply == null) {
                reply = Reply.status(404, "no endpoint " + exchange.getRequestMethod() + " " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A reply: HTTP status, content type and body. */
    public static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        /** 200 with this object as JSON. */
        public static Reply json(Object body) {
            String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** 200 with {"status":0,"message":"ok"} and the given fields added. */
        public static Reply ok(Object... keysAndValues) {
            return json(Json.envelope(0, "ok", keysAndValues));
        }

        /** 200 with a non-zero status and its message: the app's own failure reply. */
        public static Reply fail(int status, String message) {
            return json(Json.envelope(status, message));
        }

        /** An HTTP error status. */
        public static Reply status(int code, String message) {
            return new Reply(code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request: path variables, query and form parameters, headers and body. */
    public static final class Request {
        public final String method;
        public final Map<String, String> vars;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        private final HttpExchange exchange;

        /** body: the request's body when an earlier route has read it already, else null. */
        Request(HttpExchange exchange, Map<String, String> vars, byte[] body) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.vars = new LinkedHashMap<>(vars);
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            this.body = body;
            Forms.parseQuery(exchange.getRequestURI().getRawQuery(), params);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                Forms.parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                Forms.parseMultipart(type, body, params);
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A path variable, query or form parameter; "" when absent. */
        public String get(String name) {
            String value = vars.containsKey(name) ? vars.get(name) : params.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The body as JSON (for @Body requests). */
        public JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }
}
