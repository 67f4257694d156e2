/*
 * Stand-in for the app's server, for local runs and tests. It implements the requests made by
 * com.jalvemex.server.ServerAPI, keeps all data in memory (lost when it stops) and pushes nothing
 * to devices: registration ids are only stored. JDK only; JSON output is written by hand.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class StubServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final double EARTH_RADIUS_M = 6_371_000;

    private static final class Device { String id, k, platform, registrationId; Double lat, lng; }
    private static final class Channel { String id, created, name, desc; double lat, lng; int shoutCount; }
    private static final class Message {
        String id, created, text, userName, picture, channelId, channelName;
        double lat, lng; long radius; int listeners, replies, echos;
    }
    private static final class Reply { String id, created, text, userName, picture, messageId; double lat, lng; }
    private static final class Echo { String id, created, userName, picture, messageId; double lat, lng; long radius; }

    /** Thrown by handlers to answer with a 4xx status. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /** Already-encoded JSON, inserted as is by {@link #json}. */
    private record Raw(String json) { }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    private final List<Echo> echos = new ArrayList<>();
    private final Channel defaultChannel;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private StubServer(int port) throws IOException {
        defaultChannel = new Channel();
        defaultChannel.id = newId();
        defaultChannel.created = now();
        defaultChannel.name = "general";
        defaultChannel.desc = "Default channel";
        channels.put(defaultChannel.id, defaultChannel);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one, see {@link #port()}). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { server.stop(); stopped.countDown(); }));
        System.out.println("stub server listening on http://localhost:" + server.port());
        stopped.await();
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
            String[] seg = path.isEmpty() ? new String[0] : path.substring(1).split("/");
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                body = route(ex.getRequestMethod(), seg, params);
            }
        } catch (HttpError e) {
            status = e.status;
            body = json("error", e.getMessage());
        } catch (IllegalArgumentException e) { // bad %-encoding in the request
            status = 400;
            body = json("error", "malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = json("error", String.valueOf(e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { if (!head) out.write(bytes); }
    }

    private String route(String method, String[] seg, Map<String, String> p) {
        // Ids in the path are matched as "*", e.g. "messages/*/replies".
        String pattern = seg.length == 3 ? seg[0] + "/*/" + seg[2] : String.join("/", seg);
        return switch (pattern) {
            case "devices" -> only("POST", method, () -> createDevice(p));
            case "devices/count.json" -> only("GET", method, () -> countDevices(p));
            case "devices/*/registration" -> only("POST", method, () -> updateRegistration(seg[1], p));
            case "devices/*/location" -> only("POST", method, () -> updateLocation(seg[1], p));
            case "messages" -> only("POST", method, () -> createMessage(p));
            case "messages/*/replies" -> only("POST", method, () -> createReply(seg[1], p));
            case "messages/*/echos" -> only("POST", method, () -> createEcho(seg[1], p));
            case "channels" -> only("POST", method, () -> createChannel(p));
            case "channels/default" -> only("GET", method, () -> channelJson(defaultChannel));
            default -> throw new HttpError(404, "no such path");
        };
    }

    private static String only(String allowed, String method, Supplier<String> action) {
        if (!allowed.equals(method)) throw new HttpError(405, "method " + method + " not allowed, use " + allowed);
        return action.get();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- request handlers ----------------------------------------------------------------------

    private String createDevice(Map<String, String> p) {
        Device d = new Device();
        d.platform = required(p, "device[platform]");
        d.id = newId();
        d.k = newId() + newId();
        devices.put(d.id, d);
        return json("id", d.id, "k", d.k);
    }

    private String updateRegistration(String id, Map<String, String> p) {
        String registrationId = required(p, "device[registration_id]");
        authenticate(id, p.get("device[k]")).registrationId = registrationId;
        return "{}";
    }

    private String updateLocation(String id, Map<String, String> p) {
        double lat = latitude(p, "device[lat]"), lng = longitude(p, "device[lng]");
        Device d = authenticate(id, p.get("device[k]"));
        d.lat = lat;
        d.lng = lng;
        return "{}";
    }

    private String countDevices(Map<String, String> p) {
        return Integer.toString(listenersWithin(latitude(p, "lat"), longitude(p, "lng"), radius(p, "radius")));
    }

    private String createMessage(Map<String, String> p) {
        Message m = new Message();
        m.text = required(p, "message[text]");
        m.userName = required(p, "message[user_name]");
        m.picture = optional(p, "message[user_picture_url]");
        m.lat = latitude(p, "message[lat]");
        m.lng = longitude(p, "message[lng]");
        m.radius = radius(p, "message[radius]");
        authenticate(required(p, "device[id]"), p.get("device[k]"));
        // The channel sent (its stored name when none is sent), or the default channel.
        String channelId = optional(p, "channel[id]");
        Channel known = channelId == null ? defaultChannel : channels.get(channelId);
        if (known != null) known.shoutCount++;
        m.channelId = channelId == null ? defaultChannel.id : channelId;
        String channelName = channelId == null ? null : optional(p, "channel[name]");
        m.channelName = channelName != null ? channelName : known != null ? known.name : null;
        m.id = newId();
        m.created = now();
        m.listeners = listenersWithin(m.lat, m.lng, m.radius);
        messages.put(m.id, m);
        return messageJson(m);
    }

    private String createReply(String messageId, Map<String, String> p) {
        Reply r = new Reply();
        r.userName = required(p, "reply[user_name]");
        r.picture = optional(p, "reply[user_picture_url]");
        r.lat = latitude(p, "reply[lat]");
        r.lng = longitude(p, "reply[lng]");
        r.text = required(p, "reply[text]");
        authenticate(required(p, "device[id]"), p.get("device[k]"));
        Message m = message(messageId);
        r.id = newId();
        r.created = now();
        r.messageId = m.id;
        replies.add(r);
        m.replies++;
        return json("_id", r.id, "created_at", r.created, "text", r.text, "user_name", r.userName,
                "user_picture_url", r.picture, "loc", loc(r.lat, r.lng), "message_id", r.messageId);
    }

    private String createEcho(String messageId, Map<String, String> p) {
        Echo e = new Echo();
        e.userName = required(p, "echo[user_name]");
        e.picture = optional(p, "echo[user_picture_url]");
        e.lat = latitude(p, "echo[lat]");
        e.lng = longitude(p, "echo[lng]");
        e.radius = radius(p, "echo[radius]");
        authenticate(required(p, "device[id]"), p.get("device[k]"));
        Message m = message(messageId);
        e.id = newId();
        e.created = now();
        e.messageId = m.id;
        echos.add(e);
        m.echos++;
        return json("_id", e.id, "created_at", e.created, "radius", e.radius, "user_name", e.userName,
                "user_picture_url", e.picture, "loc", loc(e.lat, e.lng), "message", new Raw(messageJson(m)));
    }

    private String createChannel(Map<String, String> p) {
        Channel c = new Channel();
        c.name = required(p, "channel[name]");
        c.desc = optional(p, "channel[desc]");
        c.lat = latitude(p, "channel[lat]");
        c.lng = longitude(p, "channel[lng]");
        authenticate(required(p, "device[id]"), p.get("device[k]"));
        c.id = newId();
        c.created = now();
        channels.put(c.id, c);
        return channelJson(c);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private Device authenticate(String deviceId, String k) {
        Device d = devices.get(deviceId);
        if (d == null) throw new HttpError(404, "unknown device " + deviceId);
        if (k == null || k.isEmpty()) throw new HttpError(400, "missing field device[k]");
        if (!d.k.equals(k)) throw new HttpError(403, "wrong device[k]");
        return d;
    }

    private Message message(String id) {
        Message m = messages.get(id);
        if (m == null) throw new HttpError(404, "unknown message " + id);
        return m;
    }

    /** Devices whose last known location is within radius metres of (lat, lng). */
    private int listenersWithin(double lat, double lng, double radius) {
        int count = 0;
        for (Device d : devices.values()) {
            if (d.lat != null && distance(lat, lng, d.lat, d.lng) <= radius) count++;
        }
        return count;
    }

    /** Haversine great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private String messageJson(Message m) {
        return json("_id", m.id, "created_at", m.created, "text", m.text, "user_name", m.userName,
                "user_picture_url", m.picture, "radius", m.radius, "loc", loc(m.lat, m.lng),
                "channel_id", m.channelId, "channel_name", m.channelName, "listeners_count", m.listeners,
                "replies_count", m.replies, "echo_count", m.echos);
    }

    private static String channelJson(Channel c) {
        return json("_id", c.id, "created_at", c.created, "name", c.name, "loc", loc(c.lat, c.lng),
                "shout_count", c.shoutCount);
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new HttpError(400, "missing field " + key);
        return value;
    }

    /** Absent and empty both mean "not given" (null). */
    private static String optional(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? null : value;
    }

    private static double number(Map<String, String> p, String key, double min, double max) {
        String text = required(p, key);
        try {
            double value = Double.parseDouble(text.trim());
            if (value >= min && value <= max) return value;
        } catch (NumberFormatException ignored) { }
        throw new HttpError(400, "bad field " + key + ": " + text);
    }

    private static double latitude(Map<String, String> p, String key) { return number(p, key, -90, 90); }
    private static double longitude(Map<String, String> p, String key) { return number(p, key, -180, 180); }
    private static long radius(Map<String, String> p, String key) { return Math.round(number(p, key, 0, 1e8)); }

    private static String loc(double lat, double lng) {
        return "[" + BigDecimal.valueOf(lat).toPlainString() + "," + BigDecimal.valueOf(lng).toPlainString() + "]";
    }

    private String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String now() { return ZonedDateTime.now(ZoneOffset.UTC).format(DATE); }

    /** A JSON object from alternating keys and values (String, Number, null or Raw). */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            quote(sb, (String) kv[i]).append(':');
            Object v = kv[i + 1];
            if (v == null) sb.append("null");
            else if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else if (v instanceof Raw raw) sb.append(raw.json());
            else quote(sb, v.toString());
        }
        return sb.append('}').toString();
    }

    private static StringBuilder quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        return sb.append('"');
    }
}
