/*
 * A stand-in of the app's server (Urls.WEB_ULR = http://app.example:7107/). The real one commands cars and cannot be had,
 * so this small program on the JDK's com.sun.net.httpserver with fastjson plays it: it listens on 127.0.0.1:7107 (the
 * hosts file stubs/server/hosts points app.example there), keeps its state in memory, starts from the stand-in database
 * standin-db.json (users, vehicles, their status and position) and keeps what the app changes. Replies use the app's
 * envelope {"result": <number>, "srresult": <value>} and are computed from what was sent and what it holds.
 * An SMS it "sends" is a random 6-digit code printed to the console and kept in db().sms (see lastSmsCode).
 *
 * Paths live in groups (UserPaths, VehiclePaths) that register themselves in install(); a later group (key platform
 * /bt/..., fences, messages, trips) adds its class there. Handlers return the whole reply, so other envelopes fit too.
 *
 * Test API (static): start() (idempotent, one per JVM), reset(), lastSmsCode(phone), db(), failNext(prefix, status).
 * Standalone: main(String[]).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** 127.0.0.1, or the loopback address -Dstubserver.host names (so that two builds on one machine do not share it). */
    public static final String HOST = System.getProperty("stubserver.host", "127.0.0.1");
    public static final int PORT = 7107;
    private static final String DB_RESOURCE = "/standin-db.json";
    private static final String DB_FILE = "stubs/server/resources/standin-db.json";
    private static final String HANDOVER_PATH = "__standin/handover";
    private static final String TOKEN_PROPERTY = "stubserver.jvmToken";

    /** Guards the state; every request is answered while holding it. */
    static final Object LOCK = new Object();
    private static HttpServer server;
    private static JSONObject db;
    private static final List<Object[]> failures = new ArrayList<>();   // {pathPrefix, httpStatus}
    private static final List<Route> routes = new ArrayList<>();

    static {
        install();
    }

    /** Every path group registers its paths here. */
    private static void install() {
        UserPaths.install();
        VehiclePaths.install();
        RegisterPaths.install();
        FencePaths.install();
        HomePaths.install();
        MinePaths.install();
        AuthPaths.install();
        PhotoPaths.install();
        ControlPaths.install();
        ConditionPaths.install();
        SettingsPaths.install();
        KeyPaths.install();
    }

    private StandInServer() {
    }

    // ---------------------------------------------------------------- test API

    /**
     * Starts the server on 127.0.0.1:7107 from the data file; does nothing when this copy already serves.
     * Under Robolectric each sandbox class loader has its own copy of this class: a copy that starts while another copy
     * of the same JVM serves takes the port over (answering from its own state), so the running test's copy answers.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        synchronized (LOCK) {
            if (db == null) {
                db = loadDb();
            }
        }
        HttpServer s = bind();
        s.createContext("/", StandInServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        log("listening on http://" + HOST + ":" + PORT + "/");
        MinePaths.startVersionServer();
    }

    /** Reloads the data file: forgets what the app changed, the SMS sent and pending failNext calls (starts if needed). */
    public static void reset() {
        start();
        synchronized (LOCK) {
            db = loadDb();
            failures.clear();
        }
    }

    /** The last SMS code sent to this phone, or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            JSONObject sms = lastSms(phone);
            return sms == null ? null : sms.getString("code");
        }
    }

    /** The live in-memory state: "users", "vehicles", "sms" arrays (and what later path groups add). */
    public static JSONObject db() {
        synchronized (LOCK) {
            if (db == null) {
                db = loadDb();
            }
            return db;
        }
    }

    /** The next request whose path starts with pathPrefix (leading "/" optional) answers httpStatus with no envelope. */
    public static void failNext(String pathPrefix, int httpStatus) {
        synchronized (LOCK) {
            failures.add(new Object[]{normalize(pathPrefix), httpStatus});
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        for (Object o : db().getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            log("account " + u.getString("phoneNum") + " / " + u.getString("passWord"));
        }
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- helpers for path groups

    /** A handler gets the request and returns the reply: a Reply, a String (sent as is), JPEG bytes or an object (sent as JSON). */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request: its method, path variables ({name} segments), query, JSON or form body, headers. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> vars = new LinkedHashMap<>();
        final Map<String, String> query;
        final JSONObject body;
        final HttpExchange exchange;
        /** The body's bytes as sent (a multipart upload's files). */
        byte[] raw;

        Call(String method, String path, Map<String, String> query, JSONObject body, HttpExchange exchange) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.exchange = exchange;
        }

        String var(String name) {
            return vars.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** A reply with its own HTTP status. */
    record Reply(int status, String body) {
    }

    /** Registers a path pattern, e.g. "vehicles/{userId}/{vin}/status"; any method. */
    static void route(String pattern, Handler handler) {
        routes.add(new Route(normalize(pattern).split("/"), handler));
    }

    /** The app's success envelope. srresult: a value, or json(x) where the app re-parses a string. */
    static JSONObject ok(Object srresult) {
        JSONObject r = new JSONObject(true);
        r.put("result", 1);
        r.put("srresult", srresult);
        return r;
    }

    /** The app's failure envelope (result 0, the reason as srresult). */
    static JSONObject fail(String reason) {
        JSONObject r = new JSONObject(true);
        r.put("result", 0);
        r.put("srresult", reason);
        return r;
    }

    /** JSON text, for srresult values the app reads as a string holding JSON. */
    static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue);
    }

    static JSONArray table(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    /** First row of a table whose field equals value (as text), or null. */
    static JSONObject find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (value.equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    /** Records an SMS and prints it, as the real server's SMS gateway would send it. */
    static String sendSms(String phone, String purpose) {
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        JSONObject sms = new JSONObject(true);
        sms.put("phone", phone);
        sms.put("code", code);
        sms.put("purpose", purpose);
        sms.put("sentAt", System.currentTimeMillis());
        table("sms").add(sms);
        log("SMS to " + phone + " (" + purpose + "): code " + code);
        return code;
    }

    /** The last SMS sent to this phone, or null. */
    static JSONObject lastSms(String phone) {
        JSONArray all = table("sms");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject sms = all.getJSONObject(i);
            if (sms.getString("phone").equals(phone)) {
                return sms;
            }
        }
        return null;
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    // ---------------------------------------------------------------- internals

    private record Route(String[] parts, Handler handler) {
        /** Number of literal segments matched, or -1. Fills vars on a match. */
        int match(String[] path, Map<String, String> vars) {
            if (path.length != parts.length) {
                return -1;
            }
            int literals = 0;
            Map<String, String> found = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    if (path[i].isEmpty()) {
                        return -1;
                    }
                    found.put(p.substring(1, p.length() - 1), path[i]);
                } else if (p.equals(path[i])) {
                    literals++;
                } else {
                    return -1;
                }
            }
            vars.putAll(found);
            return literals;
        }
    }

    private static HttpServer bind() {
        for (int attempt = 0; attempt < 60; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            } catch (BindException e) {
                if (attempt == 0 && !askForHandover()) {
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        throw new IllegalStateException("stand-in server: cannot listen on " + HOST + ":" + PORT
                + " (another process holds it?)");
    }

    /** Asks the copy serving the port to let go; only a copy of this JVM (same token) agrees. */
    private static boolean askForHandover() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + "/" + HANDOVER_PATH
                    + "?token=" + jvmToken()).openConnection();
            c.setRequestMethod("POST");
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** A random token shared by all copies of this class in one JVM (a plain string system property). */
    private static String jvmToken() {
        Properties p = System.getProperties();
        synchronized (p) {
            String token = p.getProperty(TOKEN_PROPERTY);
            if (token == null) {
                token = UUID.randomUUID().toString();
                p.setProperty(TOKEN_PROPERTY, token);
            }
            return token;
        }
    }

    /** Stops serving (a copy of another class loader of this JVM is taking over). */
    private static void handOver() {
        synchronized (StandInServer.class) {
            HttpServer s = server;
            server = null;
            if (s != null) {
                new Thread(() -> {
                    s.stop(0);
                    ((ExecutorService) s.getExecutor()).shutdown();
                }).start();
            }
        }
        log("handing the port over to another class loader's copy");
    }

    private static JSONObject loadDb() {
        try (InputStream in = StandInServer.class.getResourceAsStream(DB_RESOURCE)) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of(DB_FILE), StandardCharsets.UTF_8);
            JSONObject loaded = JSON.parseObject(text, Feature.OrderedField);
            if (!loaded.containsKey("sms")) {
                loaded.put("sms", new JSONArray());
            }
            return loaded;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read " + DB_RESOURCE + " or " + DB_FILE, e);
        }
    }

    /** Path without leading "/" and with "//" collapsed (some app paths arrive as "//message/..."). */
    private static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status;
        String reply;
        // From the raw request target: a path sent as "//message/..." would otherwise be read as host "message".
        String target = ex.getRequestURI().toString();
        String path = normalize(java.net.URI.create("http://stand-in" + target.split("\\?")[0]).getPath());
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8);
            Call call = new Call(ex.getRequestMethod(), path, parse(ex.getRequestURI().getRawQuery()),
                    body(text, ex.getRequestHeaders().getFirst("Content-Type")), ex);
            call.raw = raw;
            if (path.equals(HANDOVER_PATH)) {
                boolean ok = jvmToken().equals(call.query.get("token"));
                reply(ex, ok ? 200 : 403, ok ? "handed over" : "refused");
                if (ok) {
                    handOver();
                }
                return;
            }
            synchronized (LOCK) {
                Integer failure = takeFailure(path);
                if (failure != null) {
                    status = failure;
                    reply = "stand-in failure " + failure;
                } else {
                    Route best = null;
                    int bestScore = -1;
                    for (Route r : routes) {
                        Map<String, String> vars = new LinkedHashMap<>();
                        int score = r.match(path.split("/"), vars);
                        if (score > bestScore) {
                            best = r;
                            bestScore = score;
                            call.vars.clear();
                            call.vars.putAll(vars);
                        }
                    }
                    if (best == null) {
                        status = 404;
                        reply = "stand-in server: no such path /" + path;
                    } else {
                        Object out = best.handler().handle(call);
                        if (out instanceof byte[] image) {
                            log(ex.getRequestMethod() + " /" + path + " -> 200 image/jpeg, " + image.length + " bytes");
                            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                            ex.sendResponseHeaders(200, image.length);
                            try (OutputStream o = ex.getResponseBody()) {
                                o.write(image);
                            }
                            return;
                        }
                        if (out instanceof Reply r) {
                            status = r.status();
                            reply = r.body();
                        } else {
                            status = 200;
                            reply = out instanceof String s ? s : json(out);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "stand-in server: " + e;
        }
        log(ex.getRequestMethod() + " /" + path + " -> " + status + " " + abbreviate(reply));
        reply(ex, status, reply);
    }

    private static void reply(HttpExchange ex, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Integer takeFailure(String path) {
        for (Iterator<Object[]> it = failures.iterator(); it.hasNext(); ) {
            Object[] f = it.next();
            if (path.startsWith((String) f[0])) {
                it.remove();
                return (Integer) f[1];
            }
        }
        return null;
    }

    /** A JSON body, or a form body as fields; anything else gives an empty object. */
    private static JSONObject body(String text, String contentType) {
        String t = text.trim();
        if (t.startsWith("{")) {
            return JSON.parseObject(t, Feature.OrderedField);
        }
        JSONObject form = new JSONObject(true);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parse(t));
        }
        return form;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
