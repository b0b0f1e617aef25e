package com.evdarex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.evdarex.backend.Backend.*;

/**
 * Stand-in for the backend's paths about other users: profiles, search and the home lists (made
 * of the registered users), online state, blocks, remarks, visitors, heartbeats, likes, intimacy,
 * ranks, WeChat contacts, voice and video introductions.
 */
final class SocialApi {
    /** Users banned by the operators (Backend.ban), with the reason, in ban order. */
    static final Map<Long, String> bans = new java.util.LinkedHashMap<>();

    private SocialApi() {
    }

    static void register() {
        on("/api/user/info/userInfo", r -> m("users", tusers(r.ids("userIds"), r.me)));
        on("/api/user/info/userInfoByName", r -> {
            List<JsonObject> list = new ArrayList<>();
            String names = "," + String.valueOf(r.s("names")).replaceAll("[\\[\\]\"]", "") + ",";
            for (U u : users.values()) {
                if (!u.closed && names.contains("," + u.nickName + ",")) {
                    list.add(tuser(u, r.me));
                }
            }
            return m("users", list);
        });
        on("/api/user/info/searchUsers", r -> {
            String key = r.need("keyWord");
            List<JsonObject> list = new ArrayList<>();
            for (U u : users.values()) {
                if (!u.closed && (u.nickName.contains(key) || key.equals(u.chatNo)) && !blocked(r.me(), u)) {
                    list.add(tuser(u, r.me));
                }
            }
            return m("users", list);
        });
        on("/api/user/info/setRemark", r -> {
            r.me().remarks.put(user(r.l("userId")).userId, r.need("remark"));
            return null;
        });
        on("/api/user/info/deleteRemark", r -> {
            r.me().remarks.remove(r.l("userId"));
            return null;
        });
        on("/api/user/info/getRemark", r -> m("context", r.me().remarks.get(r.l("userId"))));
        on("/api/user/info/extend", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                U u = users.get(id);
                if (u != null) {
                    list.add(m("userId", id, "city", u.region, "hometown", u.region, "attributes", new JsonObject(), "tags", new ArrayList<>()));
                }
            }
            return m("users", list);
        });
        on("/api/user/info/gift_wall", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Long, Integer> e : user(r.l("userId")).wall.entrySet()) {
                list.add(m("giftId", e.getKey(), "num", e.getValue()));
            }
            return m("gifts", list);
        });
        on("/api/user/follow/focus", r -> {
            U me = r.me();
            U to = user(r.l("userId"));
            if (r.i("type") == 0 && to != me && !blocked(me, to) && me.follows.add(to.userId)) {
                count(me, 3, 1);
                push(to.userId, 1007, m("userId", me.userId, "user", tuser(me, to)));
            } else if (r.i("type") == 1) {
                me.follows.remove(to.userId);
            }
            return null;
        });
        on("/api/user/follow/focus_info", r -> {
            int fans = 0;
            for (U u : users.values()) {
                fans += u.follows.contains(r.me().userId) ? 1 : 0;
            }
            return m("fansNum", fans, "focusNum", r.me.follows.size());
        });
        on("/api/user/follow/list", r -> {
            // type 0: the users followed, 2: the fans
            List<Map<String, Object>> list = new ArrayList<>();
            for (U u : users.values()) {
                if (r.i("type") == 0 ? r.me().follows.contains(u.userId) : u.follows.contains(r.me().userId)) {
                    list.add(0, m("userId", u.userId, "nickname", u.nickName, "avatar", u.portrait, "sign", u.sign));
                }
            }
            int size = r.s("size") == null ? 20 : r.i("size");
            int from = Math.max(0, r.i("page") - 1) * size;
            return m("users", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
        });
        on("/api/user/follow/is_focus", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                list.add(m("userId", id, "isFocus", r.me().follows.contains(id)));
            }
            return m("focuses", list);
        });
        on("/api/user/voice/upload", r -> {
            r.me().voiceUrl = r.need("url");
            r.me.voiceDuration = r.l("duration");
            return null;
        });
        on("/api/user/info/type", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                list.add(m("userId", id, "type", 0));
            }
            return m("users", list);
        });
        on("/api/online/state", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                U u = users.get(id);
                list.add(m("userId", id, "online", u != null && u.online && tokens.containsValue(u)));
            }
            return m("onlines", list);
        });

        // home lists: the registered users, filtered as asked
        on("/api/hall/recommend", r -> m("users", page(hall(r, Comparator.comparingLong((U u) -> -(u.level + u.charmLvl))), r)));
        on("/api/hall/new_comer", r -> m("users", page(hall(r, Comparator.comparingLong((U u) -> -u.registered)), r)));
        on("/api/hall/nearby", r -> {
            U me = r.me();
            List<Map<String, Object>> list = hall(r, Comparator.comparingDouble(u -> distance(me, u)));
            list.removeIf(x -> x.get("distance") == null);
            return m("users", page(list, r));
        });
        on("/api/hall/fate", r -> {
            List<Long> list = new ArrayList<>();
            for (U u : users.values()) {
                if (u != r.me() && !u.closed && u.gender != r.me.gender && !blocked(r.me, u) && list.size() < 6) {
                    list.add(u.userId);
                }
            }
            return m("users", list);
        });
        on("/api/hall/interaction/status", r -> m("interacted", interactions.contains(pair(r.me().userId, r.l("userId")))));

        // blocks and bans
        on("/api/user/block/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.me().blocks) {
                U u = users.get(id);
                list.add(m("userId", id, "nickname", u.nickName, "avatar", u.portrait));
            }
            return m("users", page(list, r));
        });
        on("/api/user/block/add", r -> {
            r.me().blocks.add(user(r.l("userId")).userId);
            push(r.l("userId"), 14017, m("userId", r.me.userId, "opt", 1));
            return null;
        });
        on("/api/user/block/remove", r -> {
            r.me().blocks.remove(r.l("userId"));
            push(r.l("userId"), 14017, m("userId", r.me.userId, "opt", 0));
            return null;
        });
        on("/api/user/friend/in_blacklists", r -> m("inFriendBlacklist", blocked(r.me(), user(r.l("userId")))));
        on("/api/user/ban/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Long, String> e : bans.entrySet()) {
                U u = users.get(e.getKey());
                list.add(0, m("userId", u.userId, "nickname", u.nickName, "avatar", u.portrait, "reason", e.getValue()));
            }
            return m("users", page(list, r));
        });
        on("/api/user/ban/state", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                list.add(m("userId", id, "banned", bans.containsKey(id)));
            }
            return m("users", list);
        });

        // visitors
        on("/api/user/visit", r -> {
            U me = r.me();
            U to = user(r.l("userId"));
            if (to != me) {
                long[] v = to.visitors.remove(me.userId);
                to.visitors.put(me.userId, new long[]{now(), v == null ? 1 : v[1] + 1});
                to.newVisitors.remove(me.userId);
                to.newVisitors.add(0, me.userId);
                push(to.userId, 1023, m("newVisitorNum", to.newVisitors.size(), "newVisitors", to.newVisitors));
            }
            return null;
        });
        on("/api/user/visit/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Long, long[]> e : r.me().visitors.entrySet()) {
                list.add(0, m("user", tuser(users.get(e.getKey()), r.me), "lastVisitTime", e.getValue()[0], "visitCount", e.getValue()[1]));
            }
            return m("users", page(list, r));
        });
        on("/api/user/visit/info", r -> m("visitedCount", r.me().visitors.size(), "newVisitorNum", r.me.newVisitors.size(), "newVisitors", r.me.newVisitors));
        on("/api/user/visit/new/reset", r -> {
            r.me().newVisitors.clear();
            return null;
        });
        on("/api/user/visit/time", r -> {
            long[] v = user(r.l("userId")).visitors.get(r.me().userId);
            if (v != null) {
                v[0] = r.l("time");
            }
            return null;
        });

        // heartbeats (likes of a user, paid with the heartbeat gift) and likes of photos
        on("/api/hall/heartbeat", r -> {
            U to = user(r.l("userId"));
            long giftId = cat.getAsJsonObject("hallConfig").get("heartbeatGiftShopId").getAsLong();
            WalletApi.gift(r.me(), to, giftId, 1, false);
            heartbeat(r.me, to);
            return m("giftId", giftId);
        });
        on("/api/hall/heartbeat/gift", r -> {
            U to = user(r.l("userId"));
            WalletApi.gift(r.me(), to, r.l("giftId"), 1, false);
            heartbeat(r.me, to);
            return null;
        });
        on("/api/hall/heartbeat/batch", r -> {
            List<Long> ids = r.ids("userIds");
            for (long id : ids) {
                heartbeat(r.me(), user(id));
            }
            return m("users", ids);
        });
        on("/api/hall/heartbeat/status", r -> {
            List<Long> list = new ArrayList<>();
            // the users that can still be sent a heartbeat
            for (long id : r.ids("userIds")) {
                if (!r.me().heartbeats.contains(id) && users.containsKey(id) && !blocked(r.me, users.get(id))) {
                    list.add(id);
                }
            }
            return m("users", list);
        });
        on("/api/hall/heartbeat/count", r -> {
            long id = r.l("userId") == 0 ? r.me().userId : r.l("userId");
            int n = 0;
            for (U u : users.values()) {
                n += u.heartbeats.contains(id) ? 1 : 0;
            }
            return m("count", n);
        });
        on("/api/hall/heartbeat/greeting", r -> m("content", r.me().greeting));
        on("/api/hall/heartbeat/greeting/update", r -> {
            r.me().greeting = r.need("content");
            return null;
        });
        // first greetings: each user gets the greeting the sender set (else a hello) as an IM greeting (1000025)
        on("/api/chat/common/accost", r -> {
            String content = r.me().greeting != null ? r.me.greeting : "Hi, I'm " + r.me.nickName;
            for (long id : r.ids("userIds")) {
                interactions.add(pair(r.me.userId, user(id).userId));
                com.tencent.imsdk.v2.V2TIMMessageManager.sendFromServer(String.valueOf(r.me.userId), String.valueOf(id),
                        G.toJson(m("type", 1000025, "time", now(), "data", m("content", content))).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            return null;
        });
        on("/api/chat/common/stickers", r -> m("packets", cat.get("stickers")));
        on("/api/hall/like", r -> {
            U to = user(r.l("userId"));
            if (r.me().likes.add(to.userId + ":" + r.i("type") + ":" + r.s("url"))) {
                to.likedCount++;
            }
            return null;
        });
        on("/api/hall/like/status", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : r.json.getAsJsonObject().getAsJsonArray("params")) {
                JsonObject q = e.getAsJsonObject();
                String url = q.has("url") && !q.get("url").isJsonNull() ? q.get("url").getAsString() : "null";
                String key = q.get("userId").getAsLong() + ":" + q.get("type").getAsInt() + ":" + url;
                int n = 0;
                for (U u : users.values()) {
                    n += u.likes.contains(key) ? 1 : 0;
                }
                list.add(m("id", q.get("id").getAsLong(), "isLike", r.me().likes.contains(key), "likeNum", n));
            }
            return m("results", list);
        });
        on("/api/hall/like/count", r -> m("count", user(r.l("userId")).likedCount));

        // intimacy and ranks
        on("/api/user/info/intimacy", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                list.add(m("userId", id, "intimacy", intimacyOf(r.me().userId, id), "groupName", new ArrayList<>()));
            }
            return m("users", list);
        });
        on("/api/chat/call/intimacy", r -> m("intimacy", intimacyOf(r.me().userId, r.l("userId"))));
        on("/api/user/intimacy/rank_list", r -> m("users", intimacyRank(null, 20)));
        on("/api/user/intimacy/guard/others", r -> m("users", page(guards(r.me().userId), r)));
        on("/api/user/intimacy/guard/self", r -> m("users", page(guards(r.l("userId") == 0 ? r.me().userId : r.l("userId")), r)));
        on("/api/user/intimacy/guard/show", r -> {
            List<Map<String, Object>> g = guards(r.l("userId"));
            return m("show", !g.isEmpty(), "users", g.isEmpty() ? g : g.subList(0, 1));
        });
        on("/api/user/intimacy/payout", r -> m("payout", payout(intimacyOf(r.me().userId, r.l("userId")))));
        on("/api/user/level/rank_list", r -> rank(true));
        on("/api/user/charm_level/rank_list", r -> rank(false));

        // moments: released by a user, listed newest first (without blocked users'), liked
        on("/api/moment/release", r -> {
            String content = r.need("content").trim();
            if (content.isEmpty() || content.length() > 500) {
                throw err(2, "a moment holds 1 to 500 characters");
            }
            Moment mo = new Moment(nextId(), r.me(), content);
            moments.put(mo.id, mo);
            return m("momentId", mo.id);
        });
        on("/api/moment/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Moment mo : moments.values()) {
                if (!mo.owner.closed && !blocked(r.me(), mo.owner)) {
                    list.add(0, moment(mo, r.me));
                }
            }
            return m("moments", page(list, r));
        });
        on("/api/moment/detail", r -> moment(moment(r), r.me));
        on("/api/moment/like", r -> {
            Moment mo = moment(r);
            boolean like = Boolean.TRUE.equals(r.b("like"));
            if (like && mo.likers.add(r.me().userId) && mo.owner != r.me) {
                push(mo.owner.userId, 1019, m("momentId", mo.id, "user", tuser(r.me, mo.owner)));
            } else if (!like) {
                mo.likers.remove(r.me.userId);
            }
            return m("momentId", mo.id, "like", like, "likeNum", mo.likers.size());
        });

        // WeChat contact: set by the owner, bought by others
        on("/api/user/wechat/setting", r -> {
            U me = r.me();
            JsonObject wx = cat.getAsJsonObject("wxPrice");
            long pay = r.l("pay");
            if (me.level < wx.get("lvUnlock").getAsInt() && me.charmLvl < wx.get("lvUnlock").getAsInt()) {
                throw err(1, "level " + wx.get("lvUnlock").getAsInt() + " needed");
            }
            if (pay < wx.get("minPrice").getAsLong() || pay > wx.get("maxPrice").getAsLong()) {
                throw err(1, "price out of range");
            }
            if (r.s("wechat") != null || me.wechat == null) {
                me.wechat = r.need("wechat");
            }
            me.wechatPrice = pay;
            return null;
        });
        on("/api/user/wechat/info", r -> m("wechat", r.me().wechat, "auditWechat", r.me.auditWechat, "price", r.me.wechat == null ? null : r.me.wechatPrice));
        on("/api/user/wechat/have", r -> m("have", user(r.l("userId")).wechat != null));
        on("/api/user/wechat/view", r -> {
            U me = r.me();
            U to = user(r.l("userId"));
            if (to.wechat == null) {
                return m("status", 0, "notSet", m("isInvite", to.settings.containsKey("wxInvite:" + me.userId)));
            }
            if (!me.wechatBought.containsKey(to.userId)) {
                return m("status", 1, "notPurchased", m("price", to.wechatPrice, "canBuy", wechatTerms(me, to) == null && me.coins >= to.wechatPrice,
                        "interactionTime", CallApi.minutes(me, to, 0), "videoTime", CallApi.minutes(me, to, 2)));
            }
            return m("status", 2, "purchased", m("wechat", to.wechat, "canComplaint", true));
        });
        on("/api/user/wechat/invite", r -> {
            user(r.l("userId")).settings.put("wxInvite:" + r.me().userId, true);
            return null;
        });
        on("/api/user/wechat/purchase", r -> {
            U me = r.me();
            U to = user(r.l("userId"));
            if (to.wechat == null) {
                throw err(1, "no WeChat set");
            }
            if (!me.wechatBought.containsKey(to.userId)) {
                String terms = wechatTerms(me, to);
                if (terms != null) {
                    throw err(1, terms);
                }
                spend(me, to.wechatPrice, "WeChat", "WeChat of " + to.nickName);
                earn(to, 2, Math.round(to.wechatPrice * cat.get("diamondRatio").getAsDouble()), "WeChat", "WeChat bought by " + me.nickName);
                me.wechatBought.put(to.userId, new long[]{now(), to.wechatPrice});
            }
            return m("wechat", to.wechat);
        });
        on("/api/user/account/wechat/buy/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (U u : users.values()) {
                if (u.wechatBought.containsKey(r.me().userId)) {
                    long[] bought = u.wechatBought.get(r.me.userId);
                    list.add(m("userId", u.userId, "createTime", String.format("%tF %<tT", bought[0]), "income", Math.round(bought[1] * cat.get("diamondRatio").getAsDouble()), "state", 1));
                }
            }
            return m("logs", list);
        });

        // voice signature and video introduction
        on("/api/user/voice/info", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("userIds")) {
                U u = users.get(id);
                if (u != null && u.voiceUrl != null) {
                    // uploaded in seconds, answered in milliseconds as the home cards read it
                    list.add(m("userId", id, "url", u.voiceUrl, "duration", u.voiceDuration * 1000));
                }
            }
            return m("users", list);
        });
        on("/api/user/video/upload", r -> {
            U me = r.me();
            me.videoUrl = r.need("url");
            me.videoDuration = r.l("duration");
            me.videoState = 2;
            count(me, 36, 1);
            return null;
        });
        on("/api/user/video/my", r -> m("state", r.me().videoState, "video", r.me.videoUrl == null ? null : m("url", r.me.videoUrl, "duration", r.me.videoDuration)));
        on("/api/user/video/info", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (U u : users.values()) {
                if (u.videoUrl != null && u.videoState == 2 && !u.closed) {
                    list.add(m("userId", u.userId, "url", u.videoUrl, "duration", u.videoDuration));
                }
            }
            return m("users", list);
        });
        on("/api/user/video/del", r -> {
            U me = r.me();
            boolean had = me.videoUrl != null && me.videoUrl.equals(r.s("url"));
            if (had) {
                me.videoUrl = null;
                me.videoState = 0;
            }
            return had;
        });
    }

    /**
     * Why the user may not buy the other's WeChat yet (the minutes of video calls and of
     * interaction the two need, as hallConfig sets them; the first unmet one, as the purchase
     * dialog tells it), or null when the terms are met.
     */
    private static String wechatTerms(U me, U to) {
        JsonObject hall = cat.getAsJsonObject("hallConfig");
        if (CallApi.minutes(me, to, 2) < hall.get("wechatVideoTimeLimit").getAsLong()) {
            return "WeChat unlocks after " + hall.get("wechatVideoTimeLimit").getAsLong() + " minutes of video calls";
        }
        if (CallApi.minutes(me, to, 0) < hall.get("interactionTime").getAsLong()) {
            return "WeChat unlocks after " + hall.get("interactionTime").getAsLong() + " minutes of interaction";
        }
        return null;
    }

    private static void heartbeat(U me, U to) {
        if (blocked(me, to)) {
            throw err(1, "blocked");
        }
        me.heartbeats.add(to.userId);
        interactions.add(pair(me.userId, to.userId));
        count(me, 35, 1);
    }

    /**
     * The other registered users that pass the list filters, as RecommendBean.UserBean reads them.
     */
    private static List<Map<String, Object>> hall(Backend.Req r, Comparator<U> order) {
        U me = r.me();
        List<U> found = new ArrayList<>();
        Integer gender = r.s("gender") == null ? null : r.i("gender");
        for (U u : users.values()) {
            Integer age = u.birthday == null ? null : LocalDate.now().getYear() - LocalDate.ofEpochDay(u.birthday / 86_400_000L).getYear();
            if (u == me || u.closed || blocked(me, u) || u.gender == 2
                    || gender != null && gender >= 0 && gender <= 1 && u.gender != gender
                    || Boolean.TRUE.equals(r.b("isCertified")) && !u.isCertified
                    || Boolean.TRUE.equals(r.b("isRealPerson")) && !u.isRealPerson
                    || r.s("minAge") != null && (age == null || age < r.i("minAge"))
                    || r.s("maxAge") != null && (age == null || age > r.i("maxAge"))
                    || r.s("province") != null && (u.region == null || !u.region.contains(r.s("province")))
                    || r.s("city") != null && (u.region == null || !u.region.contains(r.s("city")))
                    || !me.settings.getOrDefault("oppositeSexRecommend", true) && u.gender != me.gender) {
                continue;
            }
            found.add(u);
        }
        found.sort(order);
        List<Map<String, Object>> list = new ArrayList<>();
        for (U u : found) {
            double d = distance(me, u);
            list.add(m("user", tuser(u, me), "distance", Double.isInfinite(d) ? null : d, "online", u.online && tokens.containsValue(u),
                    "isFocus", me.follows.contains(u.userId), "isNewcomer", now() - u.registered < 7 * 86_400_000L));
        }
        return list;
    }

    /**
     * Metres between two users that reported a position, else infinity.
     */
    private static double distance(U a, U b) {
        if (a.lat == null || b.lat == null) {
            return Double.POSITIVE_INFINITY;
        }
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12_742_000 * Math.asin(Math.sqrt(h));
    }

    /**
     * Pairs by intimacy, highest first; only pairs with the user when given.
     */
    static List<Map<String, Object>> intimacyRank(Long userId, int max) {
        List<Map.Entry<String, Double>> list = new ArrayList<>(intimacy.entrySet());
        list.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Double> e : list) {
            String[] ids = e.getKey().split("-");
            if ((userId == null || ids[0].equals(userId.toString()) || ids[1].equals(userId.toString())) && out.size() < max) {
                out.add(m("userId1", Long.parseLong(ids[0]), "userId2", Long.parseLong(ids[1]), "intimacy", e.getValue()));
            }
        }
        return out;
    }

    private static List<Map<String, Object>> guards(long userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : intimacyRank(userId, Integer.MAX_VALUE)) {
            long other = (long) p.get("userId1") == userId ? (long) p.get("userId2") : (long) p.get("userId1");
            out.add(m("userId", other, "payout", payout((double) p.get("intimacy")), "days", 1, "intimacy", p.get("intimacy")));
        }
        return out;
    }

    /**
     * The coins spent between two users, from their intimacy (coins times the intimacy ratio).
     */
    private static long payout(double intimacy) {
        return Math.round(intimacy / cat.getAsJsonObject("apiConfig").get("intimacyRatio").getAsDouble());
    }

    private static final Map<Long, Moment> moments = new java.util.LinkedHashMap<>();

    private static final class Moment {
        final long id;
        final U owner;
        final String content;
        final long time = now();
        final java.util.Set<Long> likers = new java.util.HashSet<>();

        Moment(long id, U owner, String content) {
            this.id = id;
            this.owner = owner;
            this.content = content;
        }
    }

    private static Moment moment(Backend.Req r) {
        Moment mo = moments.get(r.l("momentId"));
        if (mo == null || mo.owner.closed || blocked(r.me(), mo.owner)) {
            throw err(1, "no such moment");
        }
        return mo;
    }

    private static Map<String, Object> moment(Moment mo, U viewer) {
        return m("momentId", mo.id, "user", tuser(mo.owner, viewer), "content", mo.content, "createTime", mo.time,
                "likeNum", mo.likers.size(), "commentNum", 0, "like", mo.likers.contains(viewer.userId));
    }

    private static Map<String, Object> rank(boolean wealth) {
        List<U> list = new ArrayList<>();
        for (U u : users.values()) {
            if (!u.closed && (wealth ? u.spent : u.earned) > 0) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingLong(u -> -(wealth ? u.spent : u.earned)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (U u : list.subList(0, Math.min(20, list.size()))) {
            out.add(m("user", tuser(u, null), "num", wealth ? u.spent : u.earned));
        }
        return m("list", out);
    }
}
