package com.evdarex.backend;

import com.blankj.utilcode.util.ResourceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server: the HTTP API that the Api classes call (answers in the
 * {code, message, data} envelope HttpConverter parses) and the MQTT broker MQTTClient connects to,
 * on the host and port of the server-config URL in assets/app/config.json (the MQTT broker on the
 * next port). All state is in memory and made from the requests; the gift, goods, task and config
 * catalogue comes from catalogue.json beside this class. Started in-process by tests and the start
 * command.
 */
public final class Backend {
    interface H {
        Object handle(Req r) throws Exception;
    }

    static final Gson G = new Gson();
    private static final Map<String, H> PATHS = new HashMap<>();
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-timer");
        t.setDaemon(true);
        return t;
    });
    static JsonObject cat;
    static String base;
    static String host;
    static int mqttPort;
    private static HttpServer http;
    private static Server mqtt;

    static final Map<Long, U> users = new LinkedHashMap<>();
    static final Map<String, U> tokens = new HashMap<>();
    static final Map<String, U> mqttTokens = new HashMap<>();
    static final Map<String, String> files = new HashMap<>();
    static final Map<String, byte[]> blobs = new HashMap<>();
    static final Map<String, Double> intimacy = new HashMap<>();
    static final Map<String, Double> counters = new HashMap<>();
    static final Set<String> interactions = new HashSet<>();
    static long seq = 1000;

    private Backend() {
    }

    /**
     * Starts on the port of the app's server-config URL; does nothing when already running. A port
     * still held by another test run on this machine is waited for (up to fifteen minutes).
     */
    public static synchronized void start() throws IOException, InterruptedException {
        if (http == null) {
            start(ResourceUtils.readAssets2String("app/config.json", "UTF-8"));
        }
    }

    static void start(String config) throws IOException, InterruptedException {
        URI uri = URI.create(JsonParser.parseString(config).getAsJsonObject().get("serverConfigUrl").getAsString());
        host = uri.getHost();
        base = uri.getScheme() + "://" + host + ":" + uri.getPort();
        mqttPort = uri.getPort() + 1;
        try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
            cat = JsonParser.parseString(sb.toString().replace("$BASE", base)).getAsJsonObject();
        }
        cat.add("localConfig", JsonParser.parseString(config));
        for (int tries = 0; http == null; tries++) {
            try {
                http = HttpServer.create(new InetSocketAddress(host, uri.getPort()), 50);
            } catch (BindException e) {
                if (tries == 900) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (Throwable t) {
                t.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        AccountApi.register();
        SocialApi.register();
        WalletApi.register();
        CallApi.register();
        FamilyApi.register();
        http.start();
        java.util.Properties p = new java.util.Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        mqtt = new Server();
        // Clients log in with user id and "R|<token>" where the token came from /api/user/common/mqtt.
        mqtt.startServer(new MemoryConfig(p), null, null, (clientId, username, password) -> {
            if (password == null) {
                return false;
            }
            String pw = new String(password, StandardCharsets.UTF_8);
            U u = mqttTokens.get(pw.substring(pw.indexOf('|') + 1));
            return u != null && String.valueOf(u.userId).equals(username);
        }, null);
        log("API on " + base + ", MQTT on " + host + ":" + mqttPort);
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            mqtt.stopServer();
            http = null;
        }
    }

    /**
     * For tests: the SMS code last sent to the phone (the one printed to the log), or null.
     */
    public static synchronized String smsCode(String phone) {
        return AccountApi.codeOf(phone);
    }

    /**
     * For tests only: bans a user for a violation, as the operators' console would.
     */
    public static synchronized void ban(long userId, String reason) {
        SocialApi.bans.put(userId, reason);
    }

    private static volatile boolean down;

    /**
     * For tests: a server that is down answers every request with 503 (Service Unavailable).
     */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    /**
     * For tests: the code that the captcha image of this id shows.
     */
    public static synchronized String captcha(String id) {
        return AccountApi.captchaOf(id);
    }

    /**
     * For tests: how often the device of this machine code was activated.
     */
    public static synchronized int activations(String machineCode) {
        return AccountApi.activations.getOrDefault(machineCode, 0);
    }

    /**
     * For tests: the feedbacks and reports received, each "userId|type|content".
     */
    public static synchronized List<String> feedbacks() {
        return new ArrayList<>(AccountApi.feedbacks);
    }

    static void on(String path, H h) {
        PATHS.put(path, h);
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    private static void serve(HttpExchange ex) throws Exception {
        if (down) {
            reply(ex, 503, "text/plain", null);
            return;
        }
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("PUT".equals(ex.getRequestMethod()) && path.startsWith("/upload/")) {
            synchronized (Backend.class) {
                blobs.put(path.substring(8), body);
            }
            reply(ex, 200, "application/json", "{}".getBytes());
        } else if (path.startsWith("/files/")) {
            byte[] b;
            synchronized (Backend.class) {
                b = blobs.get(path.substring(7));
            }
            reply(ex, b == null ? 404 : 200, "application/octet-stream", b);
        } else if (path.startsWith("/dy/")) {
            // dynamic resources (native libraries, animations, sounds): placeholders of the named files
            reply(ex, 200, "application/octet-stream", ("stand-in " + path.substring(4)).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/") || path.startsWith("/captcha/")) {
            reply(ex, 200, "image/png", image(path));
        } else if (path.equals("/open/api/mine/code")) {
            // the QR code of the user's invite link (the share URL with the user's invitation code)
            Req r = new Req(path, null);
            r.form(ex.getRequestURI().getRawQuery());
            String link;
            synchronized (Backend.class) {
                U u = users.get(r.l("userId"));
                link = u == null ? null : cat.getAsJsonObject("serverConfig").get("shareUrl").getAsString() + "?code=" + u.inviteCode;
            }
            reply(ex, link == null ? 404 : 200, "image/png", link == null ? null : qr(link));
        } else if (path.startsWith("/pages/")) {
            reply(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(7) + "</h1></body></html>").getBytes());
        } else if (path.equals("/config/server.json")) {
            JsonObject o = new JsonObject();
            o.add("data", cat.get("serverConfig"));
            reply(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/config/update.json")) {
            reply(ex, 200, "application/json", cat.get("update").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            Req r = new Req(path, ex.getRequestHeaders().getFirst("token"));
            if (ex.getRequestHeaders().getFirst("machineCode") != null) {
                r.p.put("machineCode", ex.getRequestHeaders().getFirst("machineCode"));
            }
            r.form(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json") && !text.isEmpty()) {
                r.json = JsonParser.parseString(text);
                if (r.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                        if (!e.getValue().isJsonNull()) {
                            r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                        }
                    }
                }
            } else {
                r.form(text);
            }
            reply(ex, 200, "application/json", dispatch(r).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static synchronized String dispatch(Req r) {
        r.me = r.token == null ? null : tokens.get(r.token);
        H h = PATHS.get(r.path);
        if (h == null) {
            // Paths that end in an id, e.g. /api/chat/setting/info/42
            String prefix = r.path.substring(0, r.path.lastIndexOf('/') + 1);
            h = PATHS.get(prefix);
            r.tail = r.path.substring(prefix.length());
        }
        Map<String, Object> env = new LinkedHashMap<>();
        if (h == null) {
            log("unserved path " + r.path);
            env.put("code", 404);
            env.put("message", "no such path");
        } else {
            try {
                Object data = h.handle(r);
                env.put("code", 0);
                env.put("message", "ok");
                env.put("data", data);
            } catch (Err e) {
                env.put("code", e.code);
                env.put("message", e.getMessage());
                env.put("data", e.data);
            } catch (Exception e) {
                e.printStackTrace();
                env.put("code", 500);
                env.put("message", String.valueOf(e));
            }
        }
        return G.toJson(env);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b == null ? -1 : b.length);
        if (b != null) {
            ex.getResponseBody().write(b);
        }
    }

    /**
     * A small solid image (colour from the name) for avatars, icons and banners; a captcha shows
     * its code.
     */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.9f)));
        g.fillRect(0, 0, 96, 48);
        if (path.startsWith("/captcha/")) {
            String code;
            synchronized (Backend.class) {
                code = AccountApi.captchaOf(path.substring(9).replace(".png", ""));
            }
            g.setColor(Color.BLACK);
            g.drawString(String.valueOf(code), 20, 30);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * A QR code of the text, black on white.
     */
    private static byte[] qr(String text) throws Exception {
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) {
                img.setRGB(x, y, bits.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- shared helpers for the handlers (all run under the Backend lock) ----

    static final class Err extends RuntimeException {
        final int code;
        Object data;

        Err(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Err err(int code, String message) {
        return new Err(code, message);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static long nextId() {
        return ++seq;
    }

    static JsonArray arr(String key) {
        return cat.getAsJsonArray(key);
    }

    static JsonObject find(String key, long id) {
        for (JsonElement e : arr(key)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw err(1, "no such item " + id);
    }

    static U user(long id) {
        U u = users.get(id);
        if (u == null || u.closed) {
            throw err(1, "no such user");
        }
        return u;
    }

    /**
     * The user as TUser reads it, with the viewer's remark.
     */
    static JsonObject tuser(U u, U viewer) {
        JsonObject o = G.toJsonTree(u).getAsJsonObject();
        if (viewer != null && viewer.remarks.containsKey(u.userId)) {
            o.addProperty("remark", viewer.remarks.get(u.userId));
        }
        return o;
    }

    static List<JsonObject> tusers(Collection<Long> ids, U viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (long id : ids) {
            U u = users.get(id);
            if (u != null) {
                list.add(tuser(u, viewer));
            }
        }
        return list;
    }

    /**
     * One page of the list; pageNo counts from 1 (0 is taken as 1), pageSize defaults to 20.
     */
    static <T> List<T> page(List<T> list, Req r) {
        int size = r.p.containsKey("pageSize") ? r.i("pageSize") : 20;
        int from = Math.max(0, r.i("pageNo") - 1) * size;
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    static String pair(long a, long b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    static boolean blocked(U a, U b) {
        return a.blocks.contains(b.userId) || b.blocks.contains(a.userId);
    }

    /**
     * Publishes a notify {type, time, data} on the user's topic ("public": every user's).
     */
    static void push(Object userId, int type, Object data) {
        publish(userId, m("type", type, "time", now(), "data", data));
    }

    /**
     * Publishes a notify made by the caller (type, time, data and any top-level fields).
     */
    static void publish(Object userId, Map<String, Object> notify) {
        JsonObject c = cat.getAsJsonObject("apiConfig");
        String topic = c.get("mqttTopic").getAsString() + "/" + c.get("platformCode").getAsString() + "/user/" + userId;
        String json = G.toJson(notify);
        mqtt.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "backend");
    }

    static void spend(U u, long coins, String name, String desc) {
        if (u.coins < coins) {
            throw err(9, "not enough coins");
        }
        u.coins -= coins;
        u.spent += coins;
        log(u, 1, -coins, name, desc);
        levels(u);
    }

    static void earn(U u, int coinId, long num, String name, String desc) {
        if (coinId == 1) {
            u.coins += num;
        } else {
            u.diamonds += num;
            if (num > 0) {
                u.earned += num;
                levels(u);
                AccountApi.rewardInviter(u, num);
            }
        }
        log(u, coinId, num, name, desc);
    }

    static void log(U u, int coinId, long num, String name, String desc) {
        u.logs.add(0, new Log(nextId(), coinId, name, name, desc, num, coinId == 1 ? u.coins : u.diamonds));
    }

    /**
     * A bag log entry (coin 3): the item's name and how many of it are left in the bag.
     */
    static void bagLog(U u, long itemId, long num, String transactionName, String desc) {
        u.logs.add(0, new Log(nextId(), 3, transactionName, find("gifts", itemId).get("name").getAsString(), desc, num, u.bag.getOrDefault(itemId, 0)));
    }

    static int levelOf(String key, double value) {
        int level = 0;
        for (JsonElement e : arr(key)) {
            if (value >= e.getAsJsonObject().get("intimacy").getAsDouble()) {
                level = e.getAsJsonObject().get("level").getAsInt();
            }
        }
        return level;
    }

    /**
     * Wealth level from coins spent, charm level from diamonds earned; changes are notified.
     */
    static void levels(U u) {
        int level = levelOf("levels", u.spent);
        int charm = levelOf("charmLevels", u.earned);
        if (level != u.level) {
            u.level = level;
            push(u.userId, 1001003, m("level", level));
        }
        if (charm != u.charmLvl) {
            u.charmLvl = charm;
            push(u.userId, 1001004, m("charmLevel", charm));
        }
        for (JsonElement e : arr("medals")) {
            JsonObject md = e.getAsJsonObject();
            long id = md.get("id").getAsLong();
            if (!u.medals.contains(id) && (md.has("spent") && u.spent >= md.get("spent").getAsLong()
                    || md.has("earned") && u.earned >= md.get("earned").getAsLong())) {
                u.medals.add(id);
                push(u.userId, 1001006, m("id", id));
            }
        }
    }

    static double intimacyOf(long a, long b) {
        return intimacy.getOrDefault(pair(a, b), 0d);
    }

    /**
     * Raises the intimacy of two users; both hear of the change, and of a new level.
     */
    static void addIntimacy(U a, U b, double value) {
        double before = intimacyOf(a.userId, b.userId);
        double after = before + value;
        intimacy.put(pair(a.userId, b.userId), after);
        interactions.add(pair(a.userId, b.userId));
        boolean up = levelOf("intimacyLevels", after) > levelOf("intimacyLevels", before);
        for (U[] x : new U[][]{{a, b}, {b, a}}) {
            push(x[0].userId, 2001016, m("target", x[1].userId));
            if (up) {
                push(x[0].userId, 1001012, m("userId", x[1].userId, "intimacy", after));
            }
        }
    }

    static double counter(U u, int type, int period) {
        return counters.getOrDefault(u.userId + ":" + type + (period == 0 ? "" : ":" + today()), 0d);
    }

    /**
     * Adds to a task counter (all-time and today's); tasks that reach their target are notified.
     */
    static void count(U u, int type, double inc) {
        List<Long> done = new ArrayList<>();
        for (JsonElement e : arr("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("type").getAsInt() == type) {
                int period = t.get("period").getAsInt();
                double target = t.get("target").getAsDouble();
                if (counter(u, type, period) < target && counter(u, type, period) + inc >= target) {
                    done.add(t.get("id").getAsLong());
                }
            }
        }
        counters.merge(u.userId + ":" + type, inc, Double::sum);
        counters.merge(u.userId + ":" + type + ":" + today(), inc, Double::sum);
        if (!done.isEmpty()) {
            push(u.userId, 1017, m("taskIds", done));
        }
    }

    static final class Req {
        final String path;
        final String token;
        final Map<String, String> p = new HashMap<>();
        JsonElement json;
        U me;
        String tail;

        Req(String path, String token) {
            this.path = path;
            this.token = token;
        }

        void form(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String kv : text.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }

        /**
         * The logged-in user; without a valid token the request fails with "token does not exist".
         */
        U me() {
            if (me == null) {
                throw err(701, "token does not exist");
            }
            return me;
        }

        String s(String k) {
            return p.get(k);
        }

        String need(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) {
                throw err(2, "missing " + k);
            }
            return v;
        }

        long l(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? 0 : (long) Double.parseDouble(v);
        }

        int i(String k) {
            return (int) l(k);
        }

        Boolean b(String k) {
            String v = p.get(k);
            return v == null ? null : Boolean.parseBoolean(v) || "1".equals(v);
        }

        /**
         * A list sent as JSON text ("[1,2]") or comma separated.
         */
        List<Long> ids(String k) {
            List<Long> list = new ArrayList<>();
            String v = p.get(k);
            if (v != null) {
                for (String s : v.replaceAll("[\\[\\]\" ]", "").split(",")) {
                    if (!s.isEmpty()) {
                        list.add((long) Double.parseDouble(s));
                    }
                }
            }
            return list;
        }
    }

    /**
     * A user: the public fields are those TUser reads; the transient ones are the server's own.
     */
    static final class U {
        long userId;
        String nickName;
        String chatNo;
        String portrait;
        int gender = 2;
        String sign;
        String region;
        Long birthday;
        String job;
        Integer star;
        int level;
        int charmLvl;
        int vip;
        boolean isCertified;
        boolean isCharged;
        boolean isRealPerson;
        Boolean isShowMyLevel = true;
        Boolean showMedal = true;
        transient String phone, account, password, inviteCode, wechat, auditWechat, voiceUrl, videoUrl, greeting;
        transient long coins, diamonds, spent, earned, parentId, registered = now(), vipExpire, voiceDuration, videoDuration, closedAt;
        transient long wechatPrice, voicePrice, videoPrice, generalPrice, signDay, lastSign;
        transient Double lon, lat;
        transient boolean closed, online, matchOpen = true, resetPrice, registerAwarded;
        transient int videoState, signCount;
        transient final Map<String, Boolean> settings = new HashMap<>();
        transient final Map<Long, String> remarks = new HashMap<>();
        transient final Set<Long> blocks = new HashSet<>();
        transient final Set<Long> follows = new HashSet<>();
        transient final Set<Long> heartbeats = new HashSet<>();
        /** WeChat ids bought: seller id to {time, price paid}. */
        transient final Map<Long, long[]> wechatBought = new HashMap<>();
        /** Rewards taken: task ids (with the day for daily ones), "card:" exchange codes. */
        transient final Set<String> taken = new HashSet<>();
        transient final Set<Long> medals = new HashSet<>();
        transient final Map<Long, Integer> bag = new HashMap<>();
        transient final Map<Long, Integer> wall = new HashMap<>();
        transient final Map<Long, long[]> visitors = new LinkedHashMap<>();
        transient final List<Long> newVisitors = new ArrayList<>();
        transient final List<Log> logs = new ArrayList<>();
        transient final Set<String> likes = new HashSet<>();
        transient int likedCount;
    }

    /**
     * A coin (1), diamond (2) or bag (3) log entry, as LogsBean.LogBean reads it.
     */
    static final class Log {
        final long id;
        final String transactionName;
        final String desc;
        final String name;
        final long time = now();
        final long num;
        final long afterNum;
        final transient int coinId;

        Log(long id, int coinId, String transactionName, String name, String desc, long num, long afterNum) {
            this.id = id;
            this.coinId = coinId;
            this.transactionName = transactionName;
            this.desc = desc;
            this.name = name;
            this.num = num;
            this.afterNum = afterNum;
        }
    }
}
