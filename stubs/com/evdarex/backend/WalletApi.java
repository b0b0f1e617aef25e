/*
 * Sets up the wallet endpoints by mapping each request path to a handler in register(), all
 * working on shared per-user state (balances, bag counts, logs and the taken set) through Backend
 * helpers such as earn, spend, bagLog and push. Orders are kept in memory as {user, goods, num,
 * paid flag}. Exchange goods are settled at submission and stored as already paid. paid() settles
 * a pending order once and returns early for unknown or already-paid ids, so a repeated call
 * credits nothing. Task progress comes from profile flags or counters. A claimed reward is marked
 * in the taken set under a key that gains today's date for periodic tasks.
 */
package com.evdarex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.evdarex.backend.Backend.*;

/**
 * Stand-in for the backend's wallet paths: coins (1) and diamonds (2) with their logs, gifts from
 * the shop or the bag, goods and recharge orders (billing: orders stay unpaid), tasks and the
 * daily sign-in.
 */
final class WalletApi {
    private static final Map<Long, Object[]> orders = new HashMap<>();
    /** Golden egg hammers (ids from HAMMER_BASE_ID): their coin prices by type, 0 gold, 1 silver, 2 copper. */
    private static final long HAMMER_BASE_ID = 901;
    private static final long[] HAMMER_PRICES = {100, 50, 10};

    private WalletApi() {
    }

    /**
     * Sends gifts: paid in coins (or taken from the bag), the receiver earns diamonds, both gain
     * intimacy, and the receiver hears of it (notify 4000). The logs name the other user as
     * "[id] name", which the records show as a link.
     */
    static Map<String, Object> gift(U from, U to, long giftId, int num, boolean fromBag) {
        JsonObject g = find("gifts", giftId);
        if (num <= 0 || from == to) {
            throw err(2, "bad gift");
        }
        if (blocked(from, to)) {
            throw err(1, "blocked");
        }
        long value = g.get("price").getAsLong() * num;
        String what = g.get("name").getAsString() + " x" + num;
        if (fromBag) {
            int have = from.bag.getOrDefault(giftId, 0);
            if (have < num) {
                throw err(1, "not enough in the bag");
            }
            from.bag.put(giftId, have - num);
            bagLog(from, giftId, -num, "Gift", what + " to [" + to.userId + "] " + to.nickName);
        } else {
            spend(from, value, "Gift", what + " to [" + to.userId + "] " + to.nickName);
        }
        earn(to, 2, Math.round(value * cat.get("diamondRatio").getAsDouble()), "Gift", what + " from [" + from.userId + "] " + from.nickName);
        addIntimacy(from, to, value * cat.getAsJsonObject("apiConfig").get("intimacyRatio").getAsDouble());
        count(to, 38, value);
        to.wall.merge(giftId, num, Integer::sum);
        if (value >= cat.getAsJsonObject("hallConfig").get("giftTipsLimit").getAsLong()) {
            // big gifts scroll over everybody's screen
            push("danmu/online", 2001014, m("content", from.nickName + " sent " + what + " to " + to.nickName, "color", "#FFD54F"));
        }
        Map<String, Object> gift = m("id", giftId, "giftId", giftId, "name", g.get("name").getAsString(), "icon", g.get("icon").getAsString());
        push(to.userId, 4000, m("sender", tuser(from, to), "receiver", tuser(to, to), "gift", gift, "srcGift", gift,
                "amount", num, "price", value, "lottery", 0));
        return m("gift", m("id", giftId, "price", g.get("price").getAsLong()), "lottery", 0);
    }

    /**
     * A gift sent in the one-to-one chat, which also leaves its record in the two users' chat (IM
     * custom message 1000017).
     */
    private static Map<String, Object> chatGift(Backend.Req r, boolean fromBag) {
        U to = user(r.l("userId"));
        Map<String, Object> result = gift(r.me(), to, r.l("giftId"), r.i("num"), fromBag);
        com.tencent.imsdk.v2.V2TIMMessageManager.sendFromServer(String.valueOf(r.me.userId), String.valueOf(to.userId),
                G.toJson(m("type", 1000017, "time", now(), "data", m("giftId", r.l("giftId"), "giftName", find("gifts", r.l("giftId")).get("name").getAsString(),
                        "giftNum", r.i("num"), "fromUserId", r.me.userId))).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return result;
    }

    static void paid(long orderId) {
        Object[] o = orders.get(orderId);
        if (o == null || (boolean) o[3]) {
            return;
        }
        o[3] = true;
        U u = (U) o[0];
        JsonObject goods = (JsonObject) o[1];
        int num = (int) o[2];
        u.isCharged = true;
        if (goods.has("coins")) {
            earn(u, 1, goods.get("coins").getAsLong() * num, "Recharge", goods.get("name").getAsString());
        }
        if (goods.has("vipDays")) {
            u.vipExpire = Math.max(u.vipExpire, now()) + goods.get("vipDays").getAsLong() * num * 86_400_000L;
            u.vip = 1;
        }
        push(u.userId, 1001011, m("orderId", orderId, "goodsId", goods.get("id").getAsLong()));
    }

    static void register() {
        on("/api/hall/config", r -> {
            JsonObject o = cat.getAsJsonObject("hallConfig").deepCopy();
            o.add("gifts", cat.get("gifts"));
            return o;
        });
        on("/api/hall/gift/shop", r -> chatGift(r, false));
        on("/api/hall/gift/bag", r -> chatGift(r, true));
        on("/api/trans/virtualmall/gift/goods", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("giftIds")) {
                list.add(m("gift", find("gifts", id), "price", find("gifts", id).get("price").getAsDouble()));
            }
            return list;
        });
        on("/api/trans/virtualmall/discount/goods", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : arr("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (g.has("coins") && !r.me().isCharged) {
                    list.add(m("id", g.get("id").getAsLong(), "name", g.get("name").getAsString(),
                            "price", g.get("price").getAsDouble() * cat.get("firstDiscount").getAsDouble(), "originPrice", g.get("price").getAsDouble()));
                }
            }
            return list;
        });
        on("/api/room/config", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int type = 0; type < HAMMER_PRICES.length; type++) {
                list.add(m("id", HAMMER_BASE_ID + type, "type", type));
            }
            return m("hammers", list);
        });
        // golden eggs: each hammer (from the bag, else bought at its price) breaks one egg that
        // holds the dearest gift not dearer than the hammer; the gifts go to the bag
        on("/api/room/game/egg/smash", r -> {
            U me = r.me();
            int type = (int) (r.l("hammerId") - HAMMER_BASE_ID);
            int num = r.i("num");
            if (type < 0 || type >= HAMMER_PRICES.length || num <= 0) {
                throw err(2, "bad hammer");
            }
            JsonObject prize = null;
            for (JsonElement e : arr("gifts")) {
                long price = e.getAsJsonObject().get("price").getAsLong();
                if (price <= HAMMER_PRICES[type] && (prize == null || price > prize.get("price").getAsLong())) {
                    prize = e.getAsJsonObject();
                }
            }
            long hammerId = HAMMER_BASE_ID + type;
            int fromBag = Math.min(num, me.bag.getOrDefault(hammerId, 0));
            if (num > fromBag) {
                spend(me, (num - fromBag) * HAMMER_PRICES[type], "Golden egg", (num - fromBag) + " hammers");
            }
            me.bag.put(hammerId, me.bag.getOrDefault(hammerId, 0) - fromBag);
            long giftId = prize.get("id").getAsLong();
            me.bag.merge(giftId, num, Integer::sum);
            bagLog(me, giftId, num, "Golden egg", prize.get("name").getAsString() + " x" + num);
            push("public", 2000, m("user", tuser(me, null), "gift", m("id", giftId), "amount", num));
            return m("gifts", java.util.Collections.singletonList(m("id", giftId, "name", prize.get("name").getAsString(),
                    "icon", prize.get("icon").getAsString(), "num", num)));
        });
        on("/api/room/game/box/gifts", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : arr("gifts")) {
                if (e.getAsJsonObject().get("type").getAsInt() == 0) {
                    list.add(m("gift", e, "price", e.getAsJsonObject().get("price").getAsLong()));
                }
            }
            return m("gifts", list);
        });
        on("/api/room/game/box/create", r -> {
            JsonObject g = find("gifts", r.l("giftId"));
            // a box holds ten of the gift
            spend(r.me(), g.get("price").getAsLong() * 10, "Treasure box", g.get("name").getAsString());
            push("public", 2004, m("boxId", nextId(), "user", tuser(r.me, null), "gift", g));
            return null;
        });
        on("/api/user/bags/exchange", r -> {
            JsonObject card = cat.getAsJsonObject("exchangeCards").getAsJsonObject(r.need("code").toUpperCase());
            if (card == null || !r.me().taken.add("card:" + r.s("code").toUpperCase())) {
                throw err(1, card == null ? "no such code" : "code already used");
            }
            for (Map.Entry<String, JsonElement> e : card.getAsJsonObject("items").entrySet()) {
                r.me.bag.merge(Long.parseLong(e.getKey()), e.getValue().getAsInt(), Integer::sum);
                bagLog(r.me, Long.parseLong(e.getKey()), e.getValue().getAsInt(), "Exchange code", card.get("name").getAsString());
            }
            return m("type", card.get("type").getAsInt(), "name", card.get("name").getAsString());
        });
        on("/api/user/bags/items/num", r -> {
            U me = r.me();
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("itemIds")) {
                list.add(m("id", id, "num", id == 1 ? me.coins : id == 2 ? me.diamonds : me.bag.getOrDefault(id, 0)));
            }
            return m("items", list);
        });
        on("/api/user/account/coin/num", r -> m("num", r.i("coinId") == 1 ? r.me().coins : r.me().diamonds));
        on("/api/trans/recharge/first_discount", r -> m("deadline", r.me().isCharged ? 0 : r.me.registered + 86_400_000L));
        on("/api/user/vip/info", r -> {
            U me = r.me();
            me.vip = me.vipExpire > now() ? 1 : 0;
            return m("vip", me.vip, "expireTime", me.vipExpire);
        });
        on("/api/user/account/logs", r -> m("logs", logs(r, r.i("coinId"), r.s("num") == null ? 20 : r.i("num"))));
        on("/api/user/account/bag/logs", r -> m("logs", logs(r, 3, 20)));
        on("/api/user/account/exchange_logs", r -> {
            List<Log> list = logs(r, 0, r.s("pageSize") == null ? 20 : r.i("pageSize"));
            list.removeIf(l -> !"Exchange".equals(l.name));
            return m("logs", list);
        });
        on("/api/user/account/logs/sum", r -> {
            long sum = 0;
            for (Log l : logs(r, r.i("coinId"), Integer.MAX_VALUE)) {
                sum += l.num;
            }
            return m("sum", sum);
        });
        on("/api/user/account/today", r -> {
            long sum = 0;
            long start = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            for (Log l : r.me().logs) {
                if (l.coinId == (r.s("coinId") == null ? 2 : r.i("coinId")) && l.time >= start && l.num > 0) {
                    sum += l.num;
                }
            }
            return m("value", sum);
        });
        // calls with the user: no coupons, VIP free minutes or discounts are given here, so the side
        // that pays (CallApi.payer) is told the full prices
        on("/api/user/account/coupon", r -> {
            U to = user(r.l("uid"));
            String tips = CallApi.payer(r.me(), to) != r.me ? ""
                    : "Calls with " + to.nickName + " cost " + CallApi.price(to, "voice") + " (voice) or " + CallApi.price(to, "video") + " (video) coins a minute";
            return m("title", "", "tips", tips, "coupon", 0, "vipFree", 0, "canUseCoupon", 0, "discount", 1.0, "isNull", true);
        });
        on("/api/user/account/relationship/limit", r -> false);
        on("/api/user/account/free/msg/num", r -> Math.max(0, cat.get("freeMessages").getAsInt() - (int) counter(r.me(), 33, 1)));
        on("/api/user/account/free/msg/info", r -> {
            U to = user(r.l("userId"));
            long price = CallApi.price(to, "general");
            return m("msg", price == 0 ? "Messages to " + to.nickName + " are free" : "Each message to " + to.nickName + " costs " + price + " coins");
        });
        // taking money out needs a real person (13), then a real-name certification (10), then diamonds to take
        on("/api/trans/withdraw/state", r -> {
            if (!r.me().isRealPerson || !r.me.isCertified) {
                throw err(r.me.isRealPerson ? 10 : 13, r.me.isRealPerson ? "Real-name certification needed" : "Real-person verification needed");
            }
            return m("state", r.me.diamonds > 0);
        });
        on("/api/trans/recharge/hammer", r -> m("items", new ArrayList<>()));

        // goods and recharge orders; paying happens outside (and never here: orders stay unpaid)
        on("/api/trans/pay/channels", r -> m("channels", cat.get("channels")));
        on("/api/trans/virtualmall/goods", r -> {
            List<JsonElement> list = new ArrayList<>();
            List<Long> ids = r.ids("shopIds");
            for (JsonElement e : arr("goods")) {
                if (ids.isEmpty() || ids.contains(e.getAsJsonObject().get("id").getAsLong())) {
                    list.add(e);
                }
            }
            return m("goods", list);
        });
        on("/api/trans/virtualmall/order/submit", r -> {
            JsonObject goods = find("goods", r.l("goodsId"));
            long id = nextId();
            int num = Math.max(1, r.i("num"));
            if (goods.has("diamonds")) {
                // the exchange shop, at once: the earned balance (coin 2) into the spendable one
                // (coin 1), price of the first for each goods
                long cost = goods.get("price").getAsLong() * num;
                if (r.me().diamonds < cost) {
                    throw err(9, "not enough to exchange");
                }
                earn(r.me, 2, -cost, "Exchange", goods.get("name").getAsString() + " x" + num);
                earn(r.me, 1, goods.get("diamonds").getAsLong() * num, "Exchange", goods.get("name").getAsString() + " x" + num);
                orders.put(id, new Object[]{r.me, goods, num, true});
                return m("payInfo", m("type", 0, "orderId", id, "data", ""));
            }
            if (Boolean.TRUE.equals(AccountApi.tie.get("show")) && !r.me().isCertified) {
                throw err(810, "Real-name certification needed to recharge");
            }
            orders.put(id, new Object[]{r.me(), goods, num, false});
            String data = G.toJson(m("appId", "local", "partnerId", "local", "prepayId", "order" + id, "packageValue", "Sign=WXPay",
                    "nonceStr", Long.toString(id, 36), "timestamp", String.valueOf(now() / 1000), "sign", "unsigned",
                    "amount", goods.get("price").getAsDouble() * num * (r.me.isCharged || !goods.has("coins") ? 1 : cat.get("firstDiscount").getAsDouble())));
            // channel types 1 (Alipay) and 2 (WeChat) pay in their app, the others on a web page
            boolean app = find("channels", r.l("channelId")).get("type").getAsInt() <= 2;
            return m("payInfo", m("type", app ? 1 : 2, "orderId", id, "data", app ? data : "/pages/pay?order=" + id));
        });
        on("/api/trans/pay/state", r -> {
            Object[] o = orders.get(r.l("orderId"));
            if (o == null || o[0] != r.me()) {
                throw err(1, "no such order");
            }
            return m("success", o[3], "state", (boolean) o[3] ? 1 : 0);
        });
        on("/api/trans/pay/notify", r -> {
            log("pay notify for order " + r.s("orderId") + " (state " + r.s("state") + ") ignored: only the provider marks orders paid");
            return null;
        });

        // tasks
        on("/api/user/taskv2/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : arr("tasks")) {
                list.add(task(r.me(), e.getAsJsonObject()));
            }
            return m("tasks", list);
        });
        on("/api/user/taskv2/info", r -> task(r.me(), find("tasks", r.l("taskId"))));
        on("/api/user/taskv2/receive", r -> {
            U me = r.me();
            JsonObject t = find("tasks", r.l("taskId"));
            Map<String, Object> state = task(me, t);
            if ((int) state.get("rewardState") == 1) {
                throw err(1, "reward already received");
            }
            if ((double) state.get("completeValue") < t.get("target").getAsDouble()) {
                throw err(1, "task not done");
            }
            me.taken.add(key(t));
            JsonObject reward = t.getAsJsonObject("reward");
            earn(me, reward.get("id").getAsInt() == 2 ? 1 : 2, reward.get("num").getAsLong(), "Task", t.get("title").getAsString());
            return m("rewardType", reward.get("id").getAsInt(), "reward", reward.get("num").getAsDouble());
        });
        on("/api/user/taskv2/register/info", r -> {
            JsonObject a = cat.getAsJsonObject("registerAward");
            return m("id", a.get("id").getAsInt(), "num", a.get("num").getAsDouble(), "open", !r.me().registerAwarded, "award", r.me.registerAwarded);
        });
        on("/api/user/taskv2/register/award", r -> {
            U me = r.me();
            if (me.registerAwarded) {
                throw err(1, "already received");
            }
            me.registerAwarded = true;
            JsonObject a = cat.getAsJsonObject("registerAward");
            earn(me, 1, a.get("num").getAsLong(), "New user", "Welcome reward");
            for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("welcomeBag").entrySet()) {
                me.bag.merge(Long.parseLong(e.getKey()), e.getValue().getAsInt(), Integer::sum);
                bagLog(me, Long.parseLong(e.getKey()), e.getValue().getAsInt(), "New user", "Welcome reward");
            }
            return m("rewardType", a.get("rewardType").getAsInt(), "reward", a.get("num").getAsDouble());
        });

        // daily sign-in: coins growing over a seven-day streak
        on("/api/user/sign/info", r -> sign(r.me()));
        on("/api/user/sign/in", r -> {
            U me = r.me();
            long day = LocalDate.now().toEpochDay();
            if (me.lastSign == day) {
                throw err(1, "already signed in today");
            }
            me.signCount = me.lastSign == day - 1 ? me.signCount % 7 + 1 : 1;
            me.lastSign = day;
            long reward = cat.getAsJsonArray("signRewards").get(me.signCount - 1).getAsLong();
            earn(me, 1, reward, "Sign-in", "Day " + me.signCount);
            return m("day", me.signCount, "reward", reward, "rewardType", 2);
        });
    }

    private static Map<String, Object> sign(U u) {
        long day = LocalDate.now().toEpochDay();
        boolean signed = u.lastSign == day;
        int streak = signed || u.lastSign == day - 1 ? u.signCount : 0;
        return m("signed", signed, "day", streak, "today", signed ? streak : streak % 7 + 1, "rewards", cat.get("signRewards"),
                "isFuncOpen", true, "signCount", streak, "todaySigned", signed);
    }

    private static String key(JsonObject t) {
        return t.get("id").getAsString() + (t.get("period").getAsInt() == 0 ? "" : ":" + today());
    }

    private static Map<String, Object> task(U u, JsonObject t) {
        int type = t.get("type").getAsInt();
        double value;
        switch (type) {
            case 1:
                value = u.isCertified ? 1 : 0;
                break;
            case 27:
                value = u.isRealPerson ? 1 : 0;
                break;
            case 30:
                value = u.portrait != null ? 1 : 0;
                break;
            case 16:
                value = u.voiceUrl != null ? 1 : 0;
                break;
            case 18:
                value = u.sign != null && !u.sign.isEmpty() ? 1 : 0;
                break;
            default:
                value = counter(u, type, t.get("period").getAsInt());
        }
        return m("taskInfo", t, "completeValue", value, "rewardState", u.taken.contains(key(t)) ? 1 : 0);
    }

    /** The day of a time as yyyyMMdd, as the app sends its date range. */
    private static long day(long time) {
        return Long.parseLong(java.time.Instant.ofEpochMilli(time).atZone(java.time.ZoneId.systemDefault()).toLocalDate().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** The app's transaction category of an entry (its Transaction codes). */
    private static int category(Log l) {
        switch (l.name) {
            case "Recharge":
                return 2;
            case "Exchange":
                return 4;
            case "Gift":
                return l.num > 0 ? 22 : 67;
            case "Call":
                return l.num > 0 ? 55 : 5;
            case "WeChat":
                return l.num > 0 ? 71 : 5;
            case "Sign-in":
                return 49;
            case "Task":
                return 50;
            case "New user":
                return 35;
            default:
                return 44;
        }
    }

    /**
     * The user's log entries of one kind (0: all), newest first, after lastId and in the time range.
     */
    private static List<Log> logs(Backend.Req r, int coinId, int max) {
        List<Log> list = new ArrayList<>();
        for (Log l : r.me().logs) {
            if ((coinId == 0 || l.coinId == coinId) && (r.l("lastId") == 0 || l.id < r.l("lastId"))
                    && (r.l("startTime") == 0 || day(l.time) >= r.l("startTime")) && (r.l("endTime") == 0 || day(l.time) <= r.l("endTime"))
                    && (r.l("category") == 0 || r.i("category") == category(l)) && list.size() < max) {
                list.add(l);
            }
        }
        return list;
    }
}
