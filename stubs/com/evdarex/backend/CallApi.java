package com.evdarex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.evdarex.backend.Backend.*;

/**
 * Stand-in for the backend's chat-price and call paths. A call (type 1 voice, 2 video) is
 * applied by the caller, answered or refused by the callee (60 s or it times out), and charged per
 * started minute to the man of a call between a man and a woman at the woman's price, else to the
 * caller at the callee's; each step is told to the other side over
 * MQTT (7000 order, 7001 answered, 7002 refused, 7003 counting, 7004/7007 money running out,
 * 7008 the other side hung up, 1001001 timeout, 1001002 canceled). Matching pairs two waiting
 * users at once (7001 to both) or times out (1001010); the matched call counts once both sides
 * have answered it from its room (agree), or times out. A user opening matching is recommended
 * to another for a video call (1001008, 1001009).
 */
final class CallApi {
    static final long TIMEOUT_MS = 60_000;
    private static final Map<Long, Call> calls = new HashMap<>();
    private static final Map<U, Integer> matching = new LinkedHashMap<>();
    /** The "nobody found" timeout of each waiting user's start. */
    private static final Map<U, ScheduledFuture<?>> matchTimeouts = new HashMap<>();

    private CallApi() {
    }

    private static final class Call {
        long id;
        long notifyId;
        U caller;
        U callee;
        U payer;
        U earner;
        int type;
        long price;
        long start;
        long minutes;
        int state;
        boolean matched;
        /** The sides of a matched call that have answered it. */
        final java.util.Set<U> answered = new java.util.HashSet<>();
        ScheduledFuture<?> timer;
    }

    /**
     * The user's price of a kind (general, voice, video), else the default one.
     */
    static long price(U u, String kind) {
        long p = kind.equals("general") ? u.generalPrice : kind.equals("voice") ? u.voicePrice : u.videoPrice;
        return p > 0 || kind.equals("general") && u.settings.containsKey("generalSet") ? p : cat.getAsJsonObject("defaultPrice").get(kind).getAsLong();
    }

    /**
     * The price choices for the user's charm level.
     */
    private static JsonObject choices(U u) {
        JsonObject best = null;
        for (JsonElement e : arr("chatPrices")) {
            if (e.getAsJsonObject().get("level").getAsInt() <= Math.max(1, u.charmLvl)) {
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    private static Map<String, Object> info(U u) {
        return m("userId", u.userId, "general", price(u, "general"), "voice", price(u, "voice"), "video", price(u, "video"),
                "match", u.matchOpen, "reseting", u.resetPrice, "tactics", 0);
    }

    static void register() {
        on("/api/chat/setting/info", r -> info(r.me()));
        on("/api/chat/setting/info/", r -> info(user(Long.parseLong(r.tail))));
        on("/api/chat/setting/tactics", r -> m("tactics", 0));
        on("/api/chat/setting/match", r -> {
            r.me().matchOpen = Boolean.TRUE.equals(r.b("open"));
            if (r.me.matchOpen && !busy(r.me)) {
                recommend(r.me);
            }
            return null;
        });
        on("/api/chat/setting/reseting", r -> {
            r.me().resetPrice = Boolean.TRUE.equals(r.b("open"));
            return null;
        });
        for (String kind : new String[]{"general", "voice", "video"}) {
            on("/api/chat/setting/" + kind + "_price", r -> {
                U me = r.me();
                long p = r.l("price");
                boolean ok = false;
                for (JsonElement e : choices(me).getAsJsonArray(kind)) {
                    ok |= e.getAsLong() == p;
                }
                if (!ok) {
                    throw err(1, "price not allowed at this level");
                }
                if (kind.equals("general")) {
                    me.generalPrice = p;
                    me.settings.put("generalSet", true);
                } else if (kind.equals("voice")) {
                    me.voicePrice = p;
                } else {
                    me.videoPrice = p;
                }
                return null;
            });
        }
        on("/api/chat/setting/config", r -> m("prices", cat.get("chatPrices"), "tactics", 0));
        on("/api/chat/setting/config/reseting", r -> {
            U u = r.l("userId") == 0 ? r.me() : user(r.l("userId"));
            return m("enable", u.resetPrice, "prices", choices(u), "general", price(u, "general"), "voice", price(u, "voice"), "video", price(u, "video"));
        });
        on("/api/chat/setting/greet/open", r -> m("open", r.me().gender == 0));
        // auto-greet conditions and the maxima of refused video calls today (/api/chat/call/refuse_video_count) and
        // unread messages; withdrawal follows /api/trans/withdraw/state, new contacts /api/user/account/relationship/limit
        on("/api/user/greet/config", r -> m("isRealPerson", r.me().isRealPerson, "isCertified", r.me.isCertified,
                "isWithdraw", r.me.isRealPerson && r.me.isCertified, "callNotifySwitch", r.me.settings.getOrDefault("contentNotification", true),
                "videoRefuseCount", cat.getAsJsonObject("greetConfig").get("videoRefuseCount").getAsInt(),
                "unreadMessageCount", cat.getAsJsonObject("greetConfig").get("unreadMessageCount").getAsInt(), "newRelationshipLimit", false));
        on("/api/user/call/free/setting", r -> m("free", false, "canSet", false));
        on("/api/chat/call/price", r -> {
            U u = user(r.l("userId"));
            return m("voice", price(u, "voice"), "video", price(u, "video"));
        });
        on("/api/chat/call/price/now", r -> {
            Call c = call(r);
            return c.type == 1 ? m("voice", c.price) : m("video", c.price);
        });

        // calls
        on("/api/chat/call/apply", r -> apply(r.me(), user(r.l("userId")), r.i("type"), r.s("price") == null ? null : r.l("price"), 0));
        on("/api/chat/call/back", r -> apply(r.me(), user(r.l("userId")), r.i("type"), r.s("price") == null ? null : r.l("price"), 0));
        on("/api/chat/call/apply/video", r -> apply(r.me(), user(r.l("userId")), 2, null, r.l("notifyId")));
        on("/api/chat/call/apply/video/variable", r -> apply(r.me(), user(r.l("userId")), 2, null, 0));
        on("/api/chat/call/cancel", r -> {
            Call c = call(r);
            if (c.caller != r.me || c.state != 0) {
                throw err(1, "the call can't be canceled");
            }
            close(c, c.callee, 1001002);
            return null;
        });
        on("/api/chat/call/cancel/video", r -> {
            for (Call c : new ArrayList<>(calls.values())) {
                if (c.notifyId == r.l("notifyId") && c.caller == r.me() && c.state == 0) {
                    close(c, c.callee, 1001002);
                }
            }
            return null;
        });
        on("/api/chat/call/agree", r -> {
            Call c = call(r);
            if (c.state != 0 || (c.matched ? !c.answered.add(r.me) : c.callee != r.me)) {
                throw err(1, "the call is over");
            }
            if (c.matched && c.answered.size() < 2) {
                return m("callId", c.id, "type", c.type, "price", c.price);
            }
            c.timer.cancel(false);
            if (!c.matched) {
                push(c.caller.userId, 7001, m("callId", c.id, "user", tuser(c.callee, c.caller)));
            }
            connect(c);
            return m("callId", c.id, "type", c.type, "price", c.price);
        });
        on("/api/chat/call/refuse", r -> {
            Call c = call(r);
            if (c.callee != r.me || c.state != 0) {
                throw err(1, "the call is over");
            }
            boolean greeting = autoGreets(r.me);
            count(r.me, -2, c.type == 2 ? 1 : 0);
            if (greeting && !autoGreets(r.me)) {
                // more video calls refused today than the greet config allows: the auto-greet stops
                push(r.me.userId, 1001007, m());
            }
            close(c, c.caller, 7002);
            return null;
        });
        on("/api/chat/call/end", r -> {
            Call c = call(r);
            long minutes = c.minutes;
            if (c.state < 2) {
                close(c, c.caller == r.me ? c.callee : c.caller, 7008);
            }
            return m("callId", c.id, "duration", c.start == 0 ? 0 : (now() - c.start) / 1000, "minutes", minutes, "cost", minutes * c.price);
        });
        on("/api/chat/call/detect_face", r -> {
            call(r);
            return null;
        });
        on("/api/chat/call/no_face", r -> {
            call(r);
            return null;
        });
        // matching: two users of the other gender waiting for the same type get a call at once
        on("/api/chat/call/match/start", r -> {
            U me = r.me();
            int type = r.i("type");
            stopWaiting(me);
            for (Map.Entry<U, Integer> e : matching.entrySet()) {
                U o = e.getKey();
                // the man (gender 1) pays
                U caller = o.gender == 1 ? o : me;
                U callee = caller == o ? me : o;
                if (e.getValue() == type && o.gender != me.gender && !blocked(o, me) && !busy(o)
                        && caller.coins >= price(callee, type == 1 ? "voice" : "video")) {
                    stopWaiting(o);
                    Call c = newCall(caller, callee, type, null);
                    c.matched = true;
                    push(o.userId, 7001, m("callId", c.id, "user", tuser(me, o)));
                    // the starter hears of the match once its start has been answered
                    TIMER.schedule(() -> push(me.userId, 7001, m("callId", c.id, "user", tuser(o, me))), 500, TimeUnit.MILLISECONDS);
                    timeout(c);
                    return null;
                }
            }
            matching.put(me, type);
            matchTimeouts.put(me, TIMER.schedule(() -> {
                synchronized (Backend.class) {
                    if (matching.remove(me, type)) {
                        push(me.userId, 1001010, m("type", type));
                    }
                }
            }, TIMEOUT_MS, TimeUnit.MILLISECONDS));
            return null;
        });
        // the own matched calls, newest first; amount: coins paid by the payer, diamonds earned by the other
        on("/api/chat/call/match/records", r -> {
            java.util.List<Map<String, Object>> list = new ArrayList<>();
            for (Call c : calls.values()) {
                if (c.matched && (c.caller == r.me() || c.callee == r.me)) {
                    U o = c.caller == r.me ? c.callee : c.caller;
                    long paid = c.minutes * c.price;
                    list.add(m("callId", c.id, "type", c.type, "userId", o.userId, "nickName", o.nickName, "portrait", o.portrait,
                            "minutes", c.minutes,
                            "amount", c.payer == r.me ? paid : Math.round(paid * cat.get("diamondRatio").getAsDouble())));
                }
            }
            list.sort(java.util.Comparator.comparingLong(x -> -(long) x.get("callId")));
            return m("records", page(list, r));
        });
        on("/api/chat/call/match/stop", r -> {
            stopWaiting(r.me());
            return null;
        });
        on("/api/chat/call/refuse_video_count", r -> m("count", (int) counter(r.me(), -2, 1)));
        on("/api/chat/call/random/video_match_user", r -> {
            for (U u : users.values()) {
                if (u != r.me() && u.matchOpen && u.online && tokens.containsValue(u) && u.gender != r.me.gender && u.gender != 2
                        && !blocked(u, r.me) && !busy(u)) {
                    return m("user", tuser(u, r.me), "userId", u.userId, "price", price(u, "video"));
                }
            }
            throw err(1, "nobody to match now");
        });
    }

    /**
     * Ends the user's wait for a match, with the timeout of the start that began it.
     */
    private static void stopWaiting(U u) {
        matching.remove(u);
        ScheduledFuture<?> timeout = matchTimeouts.remove(u);
        if (timeout != null) {
            timeout.cancel(false);
        }
    }

    /**
     * A user open to matched calls is offered for a video call to the first online user of the
     * other gender who is free (1001008); the offered user waits on it (1001009) until it expires.
     */
    private static void recommend(U host) {
        for (U u : users.values()) {
            if (u != host && u.online && tokens.containsValue(u) && u.gender != host.gender && u.gender != 2
                    && !blocked(u, host) && !busy(u)) {
                long notifyId = nextId();
                push(u.userId, 1001008, m("notifyId", notifyId, "user", tuser(host, u), "endTime", now() + TIMEOUT_MS));
                push(host.userId, 1001009, m("callId", notifyId, "user", tuser(u, host), "countdown", TIMEOUT_MS));
                return;
            }
        }
    }

    /**
     * Who pays a call between the two: the man of a man and a woman, else the caller (me).
     */
    static U payer(U me, U to) {
        return me.gender == 0 && to.gender == 1 ? to : me;
    }

    /**
     * Whether the user's auto-greet runs: a woman who meets the conditions of the greet config.
     */
    static boolean autoGreets(U u) {
        return u.gender == 0 && u.isRealPerson && u.isCertified && u.settings.getOrDefault("contentNotification", true)
                && counter(u, -2, 1) <= cat.getAsJsonObject("greetConfig").get("videoRefuseCount").getAsInt();
    }

    /**
     * The minutes the two users have been charged for calls of the type (0: any) between them.
     */
    static long minutes(U a, U b, int type) {
        long sum = 0;
        for (Call c : calls.values()) {
            if ((c.caller == a && c.callee == b || c.caller == b && c.callee == a) && (type == 0 || c.type == type)) {
                sum += c.minutes;
            }
        }
        return sum;
    }

    private static Call call(Backend.Req r) {
        Call c = calls.get(r.l("callId"));
        if (c == null || c.caller != r.me() && c.callee != r.me) {
            throw err(1, "no such call");
        }
        return c;
    }

    private static boolean busy(U u) {
        for (Call c : calls.values()) {
            if (c.state < 2 && (c.caller == u || c.callee == u)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> apply(U me, U to, int type, Long price, long notifyId) {
        if (to == me || blocked(me, to)) {
            throw err(1, "can't call this user");
        }
        if (busy(to) || busy(me)) {
            throw err(1, "busy");
        }
        Call c = newCall(me, to, type, price);
        c.notifyId = notifyId;
        push(to.userId, 7000, m("callId", c.id, "type", type, "user", tuser(me, to), "price", c.price, "endTime", now() + TIMEOUT_MS));
        timeout(c);
        return m("callId", c.id, "type", type, "price", c.price, "user", tuser(to, me));
    }

    /**
     * A call not answered in time ends for both sides.
     */
    private static void timeout(Call c) {
        c.timer = TIMER.schedule(() -> {
            synchronized (Backend.class) {
                if (c.state == 0) {
                    close(c, c.caller, 1001001);
                    push(c.callee.userId, 1001001, m("callId", c.id));
                }
            }
        }, TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    private static Call newCall(U me, U to, int type, Long price) {
        Call c = new Call();
        c.id = nextId();
        c.caller = me;
        c.callee = to;
        c.payer = payer(me, to);
        c.earner = c.payer == me ? to : me;
        c.type = type;
        c.price = price != null ? price : price(c.earner, type == 1 ? "voice" : "video");
        if (c.payer.coins < c.price) {
            throw err(c.payer == me ? 9 : 1, "not enough coins");
        }
        calls.put(c.id, c);
        interactions.add(pair(me.userId, to.userId));
        count(me, type == 1 ? 24 : 25, 1);
        return c;
    }

    /**
     * The call is answered: the first minute is charged, then one each minute.
     */
    private static void connect(Call c) {
        c.state = 1;
        c.start = now();
        tick(c);
        if (c.state != 1) {
            return;
        }
        for (U u : new U[]{c.caller, c.callee}) {
            push(u.userId, 7003, m("callId", c.id));
        }
        c.timer = TIMER.scheduleAtFixedRate(() -> {
            synchronized (Backend.class) {
                if (c.state == 1) {
                    tick(c);
                }
            }
        }, 60, 60, TimeUnit.SECONDS);
    }

    /**
     * Charges a started minute; warns when one minute is left and ends the call when none is.
     */
    private static void tick(Call c) {
        if (c.payer.coins < c.price) {
            close(c, c.payer, 7007);
            push(c.earner.userId, 7007, m("callId", c.id));
            return;
        }
        c.minutes++;
        spend(c.payer, c.price, "Call", (c.type == 1 ? "Voice" : "Video") + " call with " + c.earner.nickName);
        earn(c.earner, 2, Math.round(c.price * cat.get("diamondRatio").getAsDouble()), "Call", "Call with " + c.payer.nickName);
        addIntimacy(c.payer, c.earner, c.price * cat.getAsJsonObject("apiConfig").get("intimacyRatio").getAsDouble());
        if (c.type == 2) {
            count(c.payer, 37, 1);
        }
        if (c.price > 0 && c.payer.coins < 2 * c.price) {
            push(c.payer.userId, 7004, m("callId", c.id));
        }
    }

    private static void close(Call c, U told, int type) {
        c.state = 2;
        if (c.timer != null) {
            c.timer.cancel(false);
        }
        push(told.userId, type, m("callId", c.id));
    }
}
