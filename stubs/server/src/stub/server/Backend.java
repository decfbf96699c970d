// Stands in for the app's backend: a small JDK HTTP server on 127.0.0.1 (start, request parsing, dispatch, replies).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend replacement. Every path HttpService names (and the outside addresses it reaches
 * through the outside_url setting) is one small handler in a dispatch table over the shared
 * in-memory {@link Store}. Replies have the shape HttpResult parses: {"RetCode":0,"RetMsg":"…","Data":…}.
 */
public final class Backend {

    /** A handler returns the Data value, an {@link Ok} (Data plus message/extra fields) or a {@link Raw} reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean open;
        final boolean signed;
        final Handler handler;

        Route(boolean open, boolean signed, Handler h) {
            this.open = open;
            this.signed = signed;
            this.handler = h;
        }
    }

    /** A failed call: RetCode, RetMsg and (for code 120) Data. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }

        Fail(int code, String msg) {
            this(code, msg, "");
        }
    }

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    /** A success reply whose RetMsg or top-level fields differ from the default. */
    static final class Ok {
        final Object data;
        final String msg;
        final Map<String, Object> extra = new LinkedHashMap<>();

        Ok(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }

        Ok with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    /** A reply sent as is (outside services, files). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw json(int status, JSONObject o) {
            return new Raw(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One uploaded file part. */
    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** A parsed request: query, form, JSON-object or multipart parameters merged into one map. */
    static final class Req {
        String method;
        String path;
        String host;
        String token;
        String contentType;
        byte[] body = new byte[0];
        final Map<String, String> raw = new LinkedHashMap<>();
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Part> files = new HashMap<>();
        Store.User user;

        void put(String k, String v) {
            raw.put(k, v == null ? "" : v);
            params.put(k, v == null ? "" : v);
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        /** The trimmed value, "" when absent. */
        String s(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k, String msg) {
            String v = s(k);
            if (v.isEmpty()) throw fail(msg);
            return v;
        }

        long l(String k, long def) {
            try {
                return (long) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private Backend(int port, File seed) throws IOException {
        store = new Store(seed);
        Accounts.register(this);
        Orders.register(this);
        Wallets.register(this);
        Outside.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        store.host = "127.0.0.1:" + port();
        System.out.println("[server] backend listening on http://127.0.0.1:" + port() + "/ (seed " + seed + ", uploads " + store.uploadDir + ")");
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the given seed file. */
    public static Backend start(int port, File seed) throws IOException {
        return new Backend(port, seed);
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        System.out.println("[server] stopped");
    }

    /** The last SMS code generated for a phone number (any type), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastCode.get(mobile);
        }
    }

    /**
     * The platform's back office, which is not this app: decides a pending review. kind "driver" (id = mobile):
     * the identity record; "truck" / "ship" (id = ID): a vehicle; "bond" (id = mobile): a bond refund request.
     * Returns the reviewed record as the app would read it.
     */
    public JSONObject review(String kind, String id, boolean pass, String reason) {
        synchronized (store) {
            return store.review(kind, id, pass, reason == null ? "" : reason);
        }
    }

    /**
     * The platform's back office: publishes a new Android version (VersionType android_hc) with its apk, served back
     * by URL like the uploads. Returns the version record as the app's version check reads it.
     */
    public JSONObject release(String version, byte[] apk, boolean force, String content) throws IOException {
        synchronized (store) {
            return store.release(version, apk, force, content == null ? "" : content);
        }
    }

    /**
     * The shipper side, which is not this app. action "accept" (id = OrderID, arg = driver mobile): accepts that
     * driver's quote; "confirmLoading", "rejectLoading", "rejectUnloading" (arg = reason), "sign", "pay" (arg = amount,
     * blank for the computed freight) on a waybill (id = LogisticID). Returns the waybill as the app reads it.
     */
    public JSONObject shipper(String action, String id, String arg) {
        synchronized (store) {
            return store.shipper(action, id, arg == null ? "" : arg);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8680;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        start(port, seed);
    }

    // ---------------------------------------------------------------- dispatch table

    /** A path that needs a valid Token. */
    void auth(String path, Handler h) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(false, false, h));
    }

    /** A path callable without login. */
    void open(String path, Handler h) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(true, false, h));
    }

    /** A path the app calls through requestMd5: the sign parameter must be present and right. */
    void signed(String path, Handler h) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(true, true, h));
    }

    private void serve(HttpExchange ex) {
        String status = "";
        try {
            Req r = parse(ex);
            Object out;
            synchronized (store) {
                store.host = r.host;
                out = dispatch(r);
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                status = String.valueOf(raw.status);
                send(ex, raw.status, raw.type, raw.body);
            } else {
                JSONObject o = (JSONObject) out;
                status = o.optInt("RetCode") + " " + o.optString("RetMsg");
                send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            status = "500 " + e;
            e.printStackTrace(System.out);
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + status);
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        Route route = routes.get(r.path.toLowerCase(Locale.ROOT));
        if (route == null) {
            if ("GET".equals(r.method)) {
                Raw file = store.serveFile(r.path);
                if (file != null) return file;
            }
            return new Raw(404, "application/json; charset=utf-8",
                    reply(404, "接口不存在", "").toString().getBytes(StandardCharsets.UTF_8));
        }
        try {
            if (route.signed) checkSign(r);
            if (!route.open) r.user = store.auth(r.token);
            Object out = route.handler.handle(r);
            if (out instanceof Raw) return out;
            if (out instanceof Ok) {
                Ok ok = (Ok) out;
                JSONObject o = reply(0, ok.msg, ok.data);
                for (Map.Entry<String, Object> e : ok.extra.entrySet()) o.put(e.getKey(), e.getValue());
                return o;
            }
            return reply(0, "操作成功", out);
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), f.data);
        }
    }

    static JSONObject reply(int code, String msg, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("RetCode", code);
            o.put("RetMsg", msg);
            o.put("Data", data == null ? "" : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** sign = lowercase hex MD5 of the other parameters sorted by key, joined as k1=v1&k2=v2. */
    private static void checkSign(Req r) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(r.raw);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        if (sign == null || !md5(sb.toString()).equalsIgnoreCase(sign.trim())) throw fail("签名错误");
    }

    static String md5(String s) throws Exception {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : d) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- request parsing

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String p = ex.getRequestURI().getPath();
        while (p.startsWith("/")) p = p.substring(1);
        r.path = p;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null || host.isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host;
        String token = ex.getRequestHeaders().getFirst("Token");
        r.token = token == null ? "" : token.trim();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.contentType = ct == null ? "" : ct;
        parseForm(r, ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            r.body = readAll(in);
        }
        String lct = r.contentType.toLowerCase(Locale.ROOT);
        String text = r.bodyText().trim();
        if (lct.startsWith("multipart/form-data")) {
            parseMultipart(r, r.contentType);
        } else if (lct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(r, r.bodyText());
        } else if (text.startsWith("{")) {
            JSONObject o = new JSONObject(text);
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String k = names.getString(i);
                Object v = o.opt(k);
                r.put(k, v == null || v == JSONObject.NULL ? "" : String.valueOf(v));
            }
        }
        if (r.token.isEmpty()) r.token = r.s("Token");
        return r;
    }

    private static void parseForm(Req r, String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.put(k, v);
        }
    }

    private static void parseMultipart(Req r, String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        List<int[]> parts = new ArrayList<>();
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            parts.add(new int[]{start, next});
            pos = next;
        }
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int[] part : parts) {
            int hs = part[0];
            if (hs + 1 < b.length && b[hs] == '\r' && b[hs + 1] == '\n') hs += 2;
            int he = indexOf(b, sep, hs);
            if (he < 0 || he > part[1]) continue;
            String headers = new String(b, hs, he - hs, StandardCharsets.UTF_8);
            int cs = he + 4;
            int ce = part[1];
            if (ce - 2 >= cs && b[ce - 2] == '\r' && b[ce - 1] == '\n') ce -= 2;
            byte[] content = new byte[ce - cs];
            System.arraycopy(b, cs, content, 0, content.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name == null) continue;
            if (filename != null) {
                r.files.put(name, new Part(filename, content));
            } else {
                r.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }
}
