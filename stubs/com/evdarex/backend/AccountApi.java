package com.evdarex.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.evdarex.backend.Backend.*;

/**
 * Stand-in for the backend's account paths: SMS codes and captchas, login, register, logout,
 * tokens, the self profile, MQTT login info, config, settings, certification and invitations.
 */
final class AccountApi {
    private static final Random RANDOM = new Random();
    private static final long CODE_LIFE = 5 * 60_000;
    private static final long CLOSE_COOLING = 7 * 86_400_000L;
    /**
     * phone -> {code, expiry}; captcha id -> code; phone -> times codes were sent.
     */
    private static final Map<String, Object[]> codes = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static final Map<String, List<Long>> sent = new HashMap<>();
    private static final Map<String, Long> certifies = new HashMap<>();
    /** The coins inviters were rewarded with, by the invited user whose income brought them. */
    private static final Map<Long, Long> rewards = new HashMap<>();
    /** Feedbacks and reports received: "userId|type|content". */
    static final List<String> feedbacks = new ArrayList<>();
    /** Activations per device id; the operators' device whitelist (android ids). */
    static final Map<String, Integer> activations = new HashMap<>();
    private static final java.util.Set<String> whiteDevices = new java.util.HashSet<>();
    /** The tie notice; while shown, recharging needs a real-name certification (WalletApi). */
    static final Map<String, Object> tie = m("context", "", "show", false);

    private AccountApi() {
    }

    static String codeOf(String phone) {
        Object[] c = codes.get(phone);
        return c == null ? null : (String) c[0];
    }

    static String captchaOf(String id) {
        return captchas.get(id);
    }

    static void register() {
        H verify = r -> {
            String phone = r.need("phone");
            if (!phone.matches("1\\d{10}")) {
                throw err(1002, "wrong phone number");
            }
            // from the fourth code in ten minutes on, a captcha must be solved first
            List<Long> times = sent.computeIfAbsent(phone, k -> new ArrayList<>());
            times.removeIf(t -> t < now() - 600_000);
            if (times.size() >= 3 && r.s("captchaId") == null) {
                throw err(6, "captcha needed");
            }
            if (r.s("captchaId") != null && !String.valueOf(captchas.remove(r.s("captchaId"))).equalsIgnoreCase(r.s("captchaCode"))) {
                throw err(3, "wrong captcha");
            }
            times.add(now());
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            codes.put(phone, new Object[]{code, now() + CODE_LIFE});
            log("SMS code for " + phone + ": " + code);
            return m();
        };
        on("/api/base/verify", verify);
        on("/api/base/captcha", r -> {
            String id = UUID.randomUUID().toString();
            String code = String.format("%04d", RANDOM.nextInt(10_000));
            captchas.put(id, code);
            log("captcha " + id + ": " + code);
            return m("captchaId", id, "captchaUrl", base + "/captcha/" + id + ".png");
        });
        on("/api/user/login/phone_code", r -> {
            String phone = r.need("phone");
            checkCode(phone, r.need("code"));
            U u = byPhone(phone);
            boolean isNew = u == null;
            if (isNew) {
                u = newUser(phone, null, null, null, null);
            }
            return m("token", login(u), "register", isNew);
        });
        on("/api/user/login/phone", r -> {
            U u = byPhone(r.need("phone"));
            if (u == null) {
                throw err(1004, "phone number not registered");
            }
            return m("token", login(checkPassword(u, r.s("password"))));
        });
        on("/api/user/login/account", r -> {
            String account = r.need("account");
            for (U u : users.values()) {
                if (!u.closed && (account.equals(u.account) || account.equals(u.chatNo))) {
                    return m("token", login(checkPassword(u, r.s("password"))));
                }
            }
            throw err(1, "no such account");
        });
        H third = r -> {
            throw err(1, "third-party sign-in is not available");
        };
        on("/api/user/login/tripartite", third);
        on("/api/user/login/dypns", third);
        on("/api/user/register/phone", r -> {
            String phone = r.need("phone");
            if (byPhone(phone) != null) {
                throw err(1003, "phone number in use");
            }
            checkCode(phone, r.need("code"));
            return m("token", login(newUser(phone, null, r, r.s("password"), r.s("invitationCode"))));
        });
        on("/api/user/register/account", r -> {
            String account = r.need("account");
            for (U u : users.values()) {
                if (account.equals(u.account)) {
                    throw err(1, "account in use");
                }
            }
            return m("token", login(newUser(null, account, r, r.need("password"), r.s("invitationCode"))));
        });
        on("/api/user/logout", r -> {
            tokens.remove(r.token);
            if (r.me != null) {
                r.me.online = false;
            }
            return null;
        });
        on("/api/user/verify/token_valid", r -> m("valid", r.me != null));
        on("/api/user/close", r -> {
            U u = r.me();
            u.closed = true;
            u.closedAt = now();
            tokens.values().removeIf(x -> x == u);
            return null;
        });
        on("/open/api/close/state", r -> {
            boolean closed = false;
            for (U u : users.values()) {
                closed = u.phone != null && u.phone.equals(r.s("phone")) ? u.closed : closed;
            }
            return m("close", closed);
        });
        on("/api/user/mine/info", r -> tuser(r.me(), r.me));
        on("/api/user/mine/modify", r -> {
            U u = r.me();
            if (r.s("gender") != null && r.i("gender") != u.gender) {
                if (u.gender != 2 || r.i("gender") > 1) {
                    throw err(1, "the gender can't be changed");
                }
                u.gender = r.i("gender");
            }
            u.nickName = r.s("nickName") != null ? r.s("nickName") : u.nickName;
            u.portrait = r.s("portrait") != null ? r.s("portrait") : u.portrait;
            u.sign = r.s("sign") != null ? r.s("sign") : u.sign;
            u.region = r.s("region") != null ? r.s("region") : u.region;
            u.birthday = r.s("birthday") != null ? Long.valueOf(r.l("birthday")) : u.birthday;
            u.job = r.s("job") != null ? r.s("job") : u.job;
            u.star = r.s("star") != null ? Integer.valueOf(r.i("star")) : u.star;
            // the profile tasks (signature 18, avatar 30) complete once
            if (u.sign != null && !u.sign.isEmpty() && counter(u, 18, 0) == 0) {
                count(u, 18, 1);
            }
            if (u.portrait != null && counter(u, 30, 0) == 0) {
                count(u, 30, 1);
            }
            return null;
        });
        on("/api/user/mine/rating", r -> m("rating", r.me().charmLvl, "icon", base + "/img/rating" + r.me.charmLvl + ".png",
                "nextRatingTime", java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()));
        on("/api/user/level/detail", r -> m("exp", r.me().spent, "level", r.me.level, "charmExp", r.me.earned, "charmLevel", r.me.charmLvl));
        on("/api/user/phone/bind", r -> {
            String phone = r.need("phone");
            if (byPhone(phone) != null) {
                throw err(1003, "phone number in use");
            }
            checkCode(phone, r.need("code"));
            r.me().phone = phone;
            return null;
        });
        on("/api/user/mine/random_nickname", r -> {
            String name = cat.getAsJsonArray("names").get(RANDOM.nextInt(cat.getAsJsonArray("names").size())).getAsString();
            return m("nickname", name + RANDOM.nextInt(1000));
        });
        on("/api/user/mine/compensation", r -> {
            r.me().online = true;
            return m("online", true);
        });
        on("/api/user/mine/device", r -> {
            r.me().settings.put("root", Boolean.TRUE.equals(r.b("root")));
            return m();
        });
        on("/api/user/mine/device/white", r -> m("white", whiteDevices.contains(r.s("androidId"))));
        on("/api/user/mine/invite/switch", r -> m("switch", true));
        on("/api/user/common/mqtt", r -> {
            U u = r.me();
            String token = UUID.randomUUID().toString();
            mqttTokens.put(token, u);
            boolean online = Boolean.TRUE.equals(r.b("online"));
            return m("serverUrl", host, "port", String.valueOf(mqttPort), "clientId", u.userId + (online ? "-on-" : "-off-") + token.substring(0, 8),
                    "username", String.valueOf(u.userId), "token", token, "expireTime", now() + 86_400_000L);
        });
        on("/api/user/common/gps", r -> {
            r.me().lon = Double.valueOf(r.need("longitude"));
            r.me().lat = Double.valueOf(r.need("latitude"));
            return null;
        });
        // an account made without a phone must bind one
        on("/api/user/phone/bindstate", r -> m("bind", r.me().phone != null, "must", r.me.phone == null));
        on("/api/user/feedback", r -> {
            log("feedback from " + r.me().userId + ": " + r.s("content"));
            feedbacks.add(r.me.userId + "|" + r.i("type") + "|" + r.s("content"));
            return null;
        });

        // config and dictionaries
        on("/api/base/config", r -> cat.get("apiConfig"));
        on("/api/base/config/local", r -> cat.get("localConfig"));
        on("/api/base/dics", r -> cat.get("dics"));
        on("/api/base/banners", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (com.google.gson.JsonElement e : arr("banners")) {
                if (e.getAsJsonObject().get("type").getAsInt() == r.i("type")) {
                    list.add(e.getAsJsonObject());
                }
            }
            return m("banners", list);
        });
        on("/api/base/activate", r -> {
            activations.merge(r.need("machineCode"), 1, Integer::sum);
            return null;
        });
        on("/api/user/wechat/price", r -> cat.get("wxPrice"));
        // the notice before a real-name certification for recharging; operators switch it on
        on("/api/base/tie", r -> tie);
        // SMS nudges to offline users: three a day per sender (counter -3)
        on("/api/base/sms/notification", r -> {
            int left = 3 - (int) counter(r.me(), -3, 1);
            return m("open", left > 0, "content", left > 0 ? "Tell the user by SMS that you wrote? " + left + " left today" : "No SMS nudges left today");
        });
        on("/api/base/sms/notification/send", r -> {
            U to = user(r.l("userId"));
            if (counter(r.me(), -3, 1) >= 3 || to.online && tokens.containsValue(to)) {
                throw err(1, to.online && tokens.containsValue(to) ? to.nickName + " is online" : "No SMS nudges left today");
            }
            count(r.me, -3, 1);
            log("SMS notification to " + to.phone + " from " + r.me.userId);
            return m("open", counter(r.me, -3, 1) < 3, "content", "An SMS was sent to " + to.nickName);
        });
        on("/api/base/uploadUrl", r -> {
            String path = (r.s("biz") == null ? "" : r.s("biz") + "/") + UUID.randomUUID() + "-" + r.need("file").replaceAll(".*/", "").replaceAll("[^\\w.-]", "_");
            return m("url", base + "/upload/" + path, "path", base + "/files/" + path);
        });
        on("/api/user/privilege/configs", r -> m("privileges", cat.get("privileges")));
        on("/api/user/vip/privileges", r -> m("privileges", cat.get("privileges")));
        on("/api/user/level/configs", r -> m("levels", cat.get("levels")));
        on("/api/user/charm_level/configs", r -> m("levels", cat.get("charmLevels")));
        on("/api/user/intimacy/level/config", r -> m("levels", cat.get("intimacyLevels")));
        on("/api/user/medal/config", r -> m("medals", cat.get("medals")));
        on("/api/user/medal/owned", r -> m("medals", user(r.l("userId") == 0 ? r.me().userId : r.l("userId")).medals));

        // settings: each switch is kept per user, on unless turned off
        String[][] switches = {{"content_notification", "contentNotification"}, {"opposite_sex_recommend", "oppositeSexRecommend"},
                {"show_guard", "showGuard"}, {"show_level", "showLevel"}, {"position", "showPosition"}, {"show_medal", "showMedal"}};
        for (String[] s : switches) {
            on("/api/user/setting/" + s[0], r -> {
                U u = r.me();
                boolean greeting = CallApi.autoGreets(u);
                u.settings.put(s[1], Boolean.TRUE.equals(r.b("allow")));
                u.isShowMyLevel = u.settings.getOrDefault("showLevel", true);
                u.showMedal = u.settings.getOrDefault("showMedal", true);
                if (greeting && !CallApi.autoGreets(u)) {
                    // call notifications turned off: the auto-greet stops
                    push(u.userId, 1001007, m());
                }
                return null;
            });
        }
        on("/api/user/setting/info", r -> settings(r.me()));
        on("/api/user/setting/show_level/info", r -> settings(r.me()));
        on("/api/user/setting/position/info", r -> settings(r.me()));
        on("/api/user/setting/show_medal/info", r -> settings(r.me()));

        // real-name certification: the ID and face steps are taken as passed once verified
        on("/api/user/certify/type", r -> m("artificial", false));
        H certify = r -> {
            r.need("name");
            r.need("number");
            String id = UUID.randomUUID().toString();
            certifies.put(id, r.me().userId);
            return m("certifyId", id);
        };
        on("/api/user/certify", certify);
        on("/api/user/certify/id", certify);
        on("/api/user/certify/verify", r -> {
            Long uid = certifies.remove(r.need("certifyId"));
            if (uid == null || uid != r.me().userId) {
                throw err(1, "certification not found");
            }
            r.me.isCertified = true;
            r.me.isRealPerson = true;
            count(r.me, 1, 1);
            count(r.me, 27, 1);
            push(r.me.userId, 1001000, m("content", "<p>Your real-person verification <b>has passed</b></p>"));
            return null;
        });
        on("/api/user/certify/state", r -> m("state", r.me().isCertified ? 1 : 0, "certified", r.me.isCertified, "realPerson", r.me.isRealPerson));

        // operators: a device whitelist, a new app version, notices and prompts to every user
        on("/admin/device/white", r -> whiteDevices.add(r.need("androidId")));
        on("/admin/release", r -> {
            JsonObject up = cat.getAsJsonObject("update");
            up.addProperty("versionCode", r.l("versionCode"));
            up.addProperty("versionName", r.need("versionName"));
            up.addProperty("must", Boolean.TRUE.equals(r.b("must")));
            up.addProperty("content", r.s("content"));
            // the new version's package, kept where its download URL points
            String apk = "app-" + r.l("versionCode") + ".apk";
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(b)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest android:versionCode=\"" + r.l("versionCode") + "\" android:versionName=\""
                        + r.need("versionName") + "\" />").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            blobs.put(apk, b.toByteArray());
            up.addProperty("downloadUrl", base + "/files/" + apk);
            Map<String, Object> n = m("type", 2001015, "time", now(), "data", up);
            if (r.s("gender") != null) {
                n.put("gender", r.i("gender"));
            }
            publish("update/online", n);
            return null;
        });
        on("/admin/notice", r -> {
            push("public", 2006, m("content", r.need("content")));
            return null;
        });
        on("/admin/tie", r -> {
            tie.put("context", r.s("context"));
            tie.put("show", Boolean.TRUE.equals(r.b("show")));
            return null;
        });
        on("/admin/prompt", r -> {
            push("public", 1001014, m("content", r.need("content"), "gender", r.s("gender") == null ? null : r.i("gender")));
            return null;
        });

        // invitations
        on("/api/user/invitation/user_info", r -> m("code", r.me().inviteCode, "needBind", r.me.parentId == 0));
        on("/api/user/invitation/info", r -> m("code", r.me().inviteCode, "num", children(r.me).size()));
        on("/api/user/invitation/users", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (U c : children(r.me())) {
                if (r.l("lastId") == 0 || c.userId < r.l("lastId")) {
                    list.add(m("id", c.userId, "userId", c.userId, "time", c.registered));
                }
            }
            return m("users", list);
        });
        on("/api/user/invitation/income/detail", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (U c : children(r.me())) {
                list.add(m("userId", c.userId, "amount", rewards.getOrDefault(c.userId, 0L)));
            }
            return m("users", page(list, r));
        });
        // inviters by the rewards their invited users brought, most first
        on("/api/user/invitation/reward/rank_list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (U u : users.values()) {
                if (!children(u).isEmpty()) {
                    long amount = 0;
                    for (U c : children(u)) {
                        amount += rewards.getOrDefault(c.userId, 0L);
                    }
                    list.add(m("nickname", u.nickName, "portrait", u.portrait, "amount", amount));
                }
            }
            list.sort(java.util.Comparator.comparingLong(x -> -(long) x.get("amount")));
            return m("users", page(list, r));
        });
        on("/api/user/invitation/bind", r -> {
            bind(r.me(), r.need("code"));
            return null;
        });
        on("/api/user/invitation/parent", r -> m("parentId", r.me().parentId == 0 ? null : r.me.parentId));
        on("/api/user/apply/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (U c : children(r.me())) {
                list.add(m("userId", c.userId, "nickname", c.nickName, "avatar", c.portrait, "status", 1, "statusStr", "bound"));
            }
            return m("list", page(list, r));
        });
    }

    private static Map<String, Object> settings(U u) {
        return m("oppositeSexRecommend", u.settings.getOrDefault("oppositeSexRecommend", true),
                "contentNotification", u.settings.getOrDefault("contentNotification", true),
                "showGuard", u.settings.getOrDefault("showGuard", true), "showLevel", u.isShowMyLevel,
                "isShowMyLevel", u.isShowMyLevel, "showPosition", u.settings.getOrDefault("showPosition", true),
                "showMedal", u.showMedal, "allow", true);
    }

    private static void checkCode(String phone, String code) {
        Object[] c = codes.get(phone);
        if (c == null || !c[0].equals(code) || (long) c[1] < now()) {
            throw err(4, "wrong or expired code");
        }
        codes.remove(phone);
    }

    private static U checkPassword(U u, String password) {
        if (u.password == null || !u.password.equals(password)) {
            throw err(1, "wrong password");
        }
        return u;
    }

    /**
     * The account of the phone; a phone whose account was closed can't sign in for a week.
     */
    private static U byPhone(String phone) {
        for (U u : users.values()) {
            if (phone.equals(u.phone) && (!u.closed || u.closedAt + CLOSE_COOLING > now())) {
                if (u.closed) {
                    Err e = err(18, "account closed");
                    e.data = m("endTime", u.closedAt + CLOSE_COOLING, "reason", "This account was closed", "user", tuser(u, null));
                    throw e;
                }
                return u;
            }
        }
        return null;
    }

    private static List<U> children(U u) {
        List<U> list = new ArrayList<>();
        for (U c : users.values()) {
            if (c.parentId == u.userId) {
                list.add(0, c);
            }
        }
        return list;
    }

    /**
     * An invited user earned diamonds: the inviter is rewarded with a share of them in coins and
     * hears of it (1001005).
     */
    static void rewardInviter(U u, long diamonds) {
        U parent = users.get(u.parentId);
        long reward = Math.round(diamonds * cat.get("invitationRatio").getAsDouble());
        if (parent == null || reward <= 0) {
            return;
        }
        rewards.merge(u.userId, reward, Long::sum);
        earn(parent, 1, reward, "Invitation", "Reward for the income of " + u.nickName);
        push(parent.userId, 1001005, m("userId", u.userId, "reward", reward));
    }

    private static void bind(U u, String code) {
        if (u.parentId != 0) {
            throw err(1, "already bound");
        }
        for (U p : users.values()) {
            if (code.equalsIgnoreCase(p.inviteCode) && p != u) {
                u.parentId = p.userId;
                return;
            }
        }
        throw err(1, "no such invitation code");
    }

    /**
     * A new account; gender stays unknown (2) until the user picks one, unless given.
     */
    private static U newUser(String phone, String account, Backend.Req r, String password, String invitationCode) {
        U u = new U();
        u.userId = 100_000 + users.size() + 1;
        u.chatNo = String.valueOf(u.userId);
        u.phone = phone;
        u.account = account;
        u.password = password;
        u.inviteCode = Long.toString(u.userId * 7 + 13, 36).toUpperCase();
        u.nickName = r != null && r.s("nickname") != null ? r.s("nickname") : "User" + u.userId;
        u.portrait = r != null && r.s("portrait") != null ? r.s("portrait") : null;
        if (r != null && r.s("gender") != null) {
            u.gender = r.i("gender");
        }
        u.level = 1;
        u.charmLvl = 1;
        if (invitationCode != null && !invitationCode.isEmpty()) {
            bind(u, invitationCode);
        }
        users.put(u.userId, u);
        return u;
    }

    /**
     * A new token; the user's other tokens become invalid, and their holders hear it over MQTT.
     */
    private static String login(U u) {
        List<String> old = new ArrayList<>();
        tokens.entrySet().removeIf(e -> e.getValue() == u && old.add(e.getKey()));
        if (!old.isEmpty()) {
            push(u.userId, 0, m("tokens", old));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        u.online = true;
        // followers hear that the user came online
        for (U f : users.values()) {
            if (f.follows.contains(u.userId)) {
                push(f.userId + "/online", 2001017, m("userId", u.userId, "content", u.nickName + " is online"));
            }
        }
        return token;
    }
}
