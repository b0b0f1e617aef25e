package com.evdarex.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.evdarex.backend.Backend.*;

/**
 * Stand-in for the backend's family (group) and world-chat paths: families with roles (0 owner,
 * 1 manager, 2 member), join applications, sign-in, mute, visitors, ranks and group gifts.
 */
final class FamilyApi {
    private static final Map<Long, F> families = new LinkedHashMap<>();
    private static final Set<Long> world = new HashSet<>();

    private FamilyApi() {
    }

    private static final class F {
        long id;
        String imId;
        long ownerId;
        String name;
        String portrait;
        String desc = "";
        String notice = "";
        long exp;
        boolean isPublic = true;
        boolean isFreeJoin = true;
        boolean isShutUpVisitor;
        int maxMemberNum = 100;
        /**
         * user id -> {role, exp, shutUpTime}
         */
        final Map<Long, long[]> members = new LinkedHashMap<>();
        /**
         * {id, userId, content, time, state (0 new, 1 agreed, 2 ignored)}
         */
        final List<Object[]> applies = new ArrayList<>();
        final Set<String> signed = new HashSet<>();
        final Map<Long, Long> visitors = new LinkedHashMap<>();
    }

    private static F family(Backend.Req r) {
        F f = families.get(r.l("familyId"));
        if (f == null) {
            throw err(1, "no such family");
        }
        return f;
    }

    private static long role(F f, U u) {
        long[] m = f.members.get(u.userId);
        return m == null ? -1 : m[0];
    }

    /**
     * The family, with the caller at least of the given role (0 owner, 1 manager, 2 member).
     */
    private static F family(Backend.Req r, int role) {
        F f = family(r);
        long mine = role(f, r.me());
        if (mine < 0 || mine > role) {
            throw err(1, "not allowed");
        }
        return f;
    }

    private static F familyOf(U u) {
        for (F f : families.values()) {
            if (f.members.containsKey(u.userId)) {
                return f;
            }
        }
        return null;
    }

    private static void join(F f, U u) {
        if (familyOf(u) != null) {
            throw err(1, "already in a family");
        }
        if (f.members.size() >= f.maxMemberNum) {
            throw err(1, "the family is full");
        }
        f.members.put(u.userId, new long[]{2, 0, 0});
        f.visitors.remove(u.userId);
        im(f, u.userId, true);
    }

    /**
     * The family's IM group (id: the family id) follows its members, as the IM service's server
     * side does.
     */
    private static void im(F f, long userId, boolean isMember) {
        com.tencent.imsdk.v2.V2TIMGroupManager.setMemberFromServer(f.imId, String.valueOf(userId), isMember);
    }

    private static Map<String, Object> detail(F f, U me) {
        List<Map<String, Object>> members = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : f.members.entrySet()) {
            members.add(m("userId", e.getKey(), "role", e.getValue()[0]));
        }
        return m("id", f.id, "imId", f.imId, "ownerId", f.ownerId, "name", f.name, "portrait", f.portrait, "desc", f.desc,
                "notice", f.notice, "exp", f.exp, "isPublic", f.isPublic, "isFreeJoin", f.isFreeJoin, "isShutUpVisitor", f.isShutUpVisitor,
                "maxMemberNum", f.maxMemberNum, "memberNum", f.members.size(), "members", members,
                "isSigned", f.signed.contains(me.userId + ":" + today()), "selfInfo", m("role", role(f, me)));
    }

    /**
     * Gifts to several users of a group; the family gains their value as experience.
     */
    private static Object gifts(Backend.Req r, String giftKey, boolean fromBag, F f) {
        long value = 0;
        for (long id : r.ids("userIds")) {
            WalletApi.gift(r.me(), user(id), r.l(giftKey), r.i("giftNum"), fromBag);
            value += find("gifts", r.l(giftKey)).get("price").getAsLong() * r.i("giftNum");
        }
        if (f != null) {
            f.exp += value;
            f.members.get(r.me.userId)[1] += value;
        }
        return null;
    }

    private static Object rank(Backend.Req r, boolean wealth) {
        F f = family(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (long id : f.members.keySet()) {
            U u = users.get(id);
            list.add(m("userId", id, "exp", wealth ? u.spent : u.earned));
        }
        list.sort(Comparator.comparingLong(x -> -(long) x.get("exp")));
        return m("users", page(list, r));
    }

    static void register() {
        on("/api/chat/family/create", r -> {
            U me = r.me();
            if (familyOf(me) != null) {
                throw err(1, "already in a family");
            }
            F f = new F();
            f.id = nextId();
            f.imId = String.valueOf(f.id);
            f.ownerId = me.userId;
            f.name = r.need("name");
            f.portrait = r.s("portrait");
            f.members.put(me.userId, new long[]{0, 0, 0});
            im(f, me.userId, true);
            families.put(f.id, f);
            push(me.userId, 2001, m("clubId", f.id, "name", f.name));
            return m("id", f.id);
        });
        on("/api/chat/family/self", r -> {
            F f = familyOf(r.me());
            return m("familyId", f == null ? 0 : f.id);
        });
        on("/api/chat/family/detail", r -> detail(family(r), r.me()));
        on("/api/chat/family/base_info", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : r.ids("familyIds")) {
                F f = families.get(id);
                if (f != null) {
                    list.add(m("id", f.id, "name", f.name, "portrait", f.portrait));
                }
            }
            return m("families", list);
        });
        on("/api/chat/family/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (F f : families.values()) {
                if (f.isPublic) {
                    list.add(m("id", f.id, "name", f.name, "portrait", f.portrait, "exp", f.exp));
                }
            }
            list.sort(Comparator.comparingLong(x -> -(long) x.get("exp")));
            return m("families", page(list, r));
        });
        on("/api/chat/family/level/config", r -> m("levels", cat.get("familyLevels")));
        on("/api/chat/family/role", r -> {
            F f = r.s("familyId") == null ? familyOf(r.me()) : family(r);
            return m("familyId", f == null ? null : f.id, "role", f == null ? -1 : role(f, r.me()));
        });
        on("/api/chat/family/sign", r -> {
            F f = family(r, 2);
            if (!f.signed.add(r.me.userId + ":" + today())) {
                throw err(1, "already signed in today");
            }
            f.exp += 10;
            f.members.get(r.me.userId)[1] += 10;
            return null;
        });
        on("/api/chat/family/setting", r -> {
            F f = family(r, 1);
            f.name = r.s("name") != null ? r.s("name") : f.name;
            f.portrait = r.s("portrait") != null ? r.s("portrait") : f.portrait;
            f.desc = r.s("desc") != null ? r.s("desc") : f.desc;
            f.notice = r.s("notice") != null ? r.s("notice") : f.notice;
            f.isPublic = r.b("isPublic") != null ? r.b("isPublic") : f.isPublic;
            f.isShutUpVisitor = r.b("isShutUpVisitor") != null ? r.b("isShutUpVisitor") : f.isShutUpVisitor;
            f.isFreeJoin = r.b("isFreeJoin") != null ? r.b("isFreeJoin") : f.isFreeJoin;
            return null;
        });
        on("/api/chat/family/join", r -> {
            F f = family(r);
            if (!f.isFreeJoin) {
                throw err(1, "apply to join this family");
            }
            join(f, r.me());
            return null;
        });
        on("/api/chat/family/apply/join", r -> {
            F f = family(r);
            if (familyOf(r.me()) != null) {
                throw err(1, "already in a family");
            }
            f.applies.add(0, new Object[]{nextId(), r.me.userId, r.s("content"), now(), 0});
            return null;
        });
        on("/api/chat/family/apply/list", r -> {
            F f = family(r, 1);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] a : f.applies) {
                if ((r.l("lastId") == 0 || (long) a[0] < r.l("lastId")) && list.size() < (r.s("pageSize") == null ? 20 : r.i("pageSize"))) {
                    list.add(m("id", a[0], "userId", a[1], "content", a[2], "time", a[3], "state", a[4]));
                }
            }
            return m("applies", list);
        });
        on("/api/chat/family/apply/unhandled_num", r -> {
            int n = 0;
            for (Object[] a : family(r, 1).applies) {
                n += (int) a[4] == 0 ? 1 : 0;
            }
            return m("num", n);
        });
        for (String op : new String[]{"agree", "ignore", "delete"}) {
            on("/api/chat/family/apply/" + op, r -> {
                F f = family(r, 1);
                List<Long> ids = r.ids("applyIds");
                for (Object[] a : new ArrayList<>(f.applies)) {
                    if (ids.contains((long) a[0])) {
                        if (op.equals("delete")) {
                            f.applies.remove(a);
                        } else if ((int) a[4] == 0) {
                            a[4] = op.equals("agree") ? 1 : 2;
                            if (op.equals("agree") && familyOf(users.get((long) a[1])) == null) {
                                join(f, users.get((long) a[1]));
                            }
                        }
                    }
                }
                return null;
            });
        }
        on("/api/chat/family/disband", r -> {
            F f = family(r, 0);
            families.remove(f.id);
            for (long id : f.members.keySet()) {
                im(f, id, false);
                push(id, 1004, m("clubId", f.id));
            }
            return null;
        });
        on("/api/chat/family/transfer", r -> {
            F f = family(r, 0);
            long[] to = f.members.get(r.l("userId"));
            if (to == null) {
                throw err(1, "not a member");
            }
            f.members.get(r.me.userId)[0] = 2;
            to[0] = 0;
            f.ownerId = r.l("userId");
            return null;
        });
        on("/api/chat/family/quit", r -> {
            F f = family(r, 2);
            if (role(f, r.me) == 0) {
                throw err(1, "transfer or disband the family first");
            }
            f.members.remove(r.me.userId);
            im(f, r.me.userId, false);
            return null;
        });
        on("/api/chat/family/member/list", r -> {
            F f = family(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Long, long[]> e : f.members.entrySet()) {
                list.add(m("userId", e.getKey(), "role", e.getValue()[0], "exp", e.getValue()[1], "shutUpTime", e.getValue()[2]));
            }
            list.sort(r.i("sortType") == 1 ? Comparator.comparingLong(x -> -(long) x.get("exp")) : Comparator.comparingLong(x -> (long) x.get("role")));
            return m("members", page(list, r));
        });
        for (String op : new String[]{"add_manager", "remove_manager", "shut_up", "kick_out"}) {
            on("/api/chat/family/member/" + op, r -> {
                F f = family(r, op.endsWith("manager") ? 0 : 1);
                long[] target = f.members.get(r.l("userId"));
                if (target == null || target[0] <= role(f, r.me)) {
                    throw err(1, "not allowed");
                }
                if (op.equals("add_manager") || op.equals("remove_manager")) {
                    target[0] = op.equals("add_manager") ? 1 : 2;
                } else if (op.equals("shut_up")) {
                    target[2] = r.l("duration") == 0 ? 0 : now() + r.l("duration") * 1000;
                } else {
                    f.members.remove(r.l("userId"));
                    im(f, r.l("userId"), false);
                    push(r.l("userId"), 1005, m("clubId", f.id));
                }
                return null;
            });
        }
        on("/api/chat/family/gift", r -> gifts(r, "giftId", false, family(r, 2)));
        on("/api/chat/family/gift/bag", r -> gifts(r, "giftId", true, family(r, 2)));
        on("/api/chat/family/rank/wealth", r -> rank(r, true));
        on("/api/chat/family/rank/charm", r -> rank(r, false));
        on("/api/chat/family/rank/intimacy", r -> {
            F f = family(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : SocialApi.intimacyRank(null, Integer.MAX_VALUE)) {
                if (f.members.containsKey((long) p.get("userId1")) && f.members.containsKey((long) p.get("userId2"))) {
                    list.add(p);
                }
            }
            return m("users", page(list, r));
        });
        on("/api/chat/family/visitor/join", r -> {
            F f = family(r);
            f.visitors.putIfAbsent(r.me().userId, 0L);
            return null;
        });
        on("/api/chat/family/visitor/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : family(r).visitors.entrySet()) {
                list.add(m("userId", e.getKey(), "shutUpTime", e.getValue()));
            }
            return m("visitors", page(list, r));
        });

        // world chat: one room for everybody who joined
        on("/api/chat/world/join", r -> {
            world.add(r.me().userId);
            return null;
        });
        on("/api/chat/world/users", r -> {
            List<Long> list = new ArrayList<>();
            for (long id : world) {
                if (r.s("gender") == null || users.get(id).gender == r.i("gender")) {
                    list.add(id);
                }
            }
            return m("users", page(list, r));
        });
        on("/api/chat/world/message/history", r -> m("messages", new ArrayList<JsonElement>()));
        on("/api/chat/world/gift", r -> gifts(r, "giftId", false, null));
        on("/api/chat/world/gift/bag", r -> gifts(r, "giftBagId", true, null));
    }
}
