/*
 * Builds the HTTP requests for family group chats and returns each as an RxJava Single. Each
 * static method puts its arguments into a fresh HashMap under fixed keys, creates a new
 * HttpBuilder, sets one of the path constants, attaches the map when there is one, and builds a
 * Single typed by a bean class. Ten methods use build and deliver the bean itself. The other
 * sixteen use buildOptional and deliver it wrapped in the project's Optional, and every bean they
 * pass declares no fields. Only the constant paths are shared between calls.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyAgreeBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyDeleteBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyIgnoreBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyJoinBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyListBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyUnhandledNumBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BagGiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.DisbandBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.GiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.JoinBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.KickOutBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.MemberAddManagerBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.MemberListBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.MemberRemoveManagerBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.QuitBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.RoleBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.SelfFamilyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.SettingBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ShutUpBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.SignBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.TransferBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Families (group chats with roles, levels and applications).
 */
public class Api {
    /**
     * The paths are relative and share the /api/chat/family prefix; apply, member and gift actions
     * sit one segment deeper.
     */
    private static final String PATH_CREATE = "/api/chat/family/create";
    private static final String PATH_DETAIL = "/api/chat/family/detail";
    private static final String PATH_BASE_INFO = "/api/chat/family/base_info";
    private static final String PATH_LIST = "/api/chat/family/list";
    private static final String PATH_SELF_FAMILY = "/api/chat/family/self";
    private static final String PATH_LEVEL_CONFIG = "/api/chat/family/level/config";
    private static final String PATH_ROLE = "/api/chat/family/role";
    private static final String PATH_SIGN = "/api/chat/family/sign";
    private static final String PATH_SETTING = "/api/chat/family/setting";
    private static final String PATH_JOIN = "/api/chat/family/join";
    private static final String PATH_APPLY_JOIN = "/api/chat/family/apply/join";
    private static final String PATH_APPLY_LIST = "/api/chat/family/apply/list";
    private static final String PATH_APPLY_UNHANDLED_NUM = "/api/chat/family/apply/unhandled_num";
    private static final String PATH_APPLY_AGREE = "/api/chat/family/apply/agree";
    private static final String PATH_APPLY_IGNORE = "/api/chat/family/apply/ignore";
    private static final String PATH_APPLY_DELETE = "/api/chat/family/apply/delete";
    private static final String PATH_DISBAND = "/api/chat/family/disband";
    private static final String PATH_TRANSFER = "/api/chat/family/transfer";
    private static final String PATH_QUIT = "/api/chat/family/quit";
    private static final String PATH_MEMBER_LIST = "/api/chat/family/member/list";
    private static final String PATH_MEMBER_ADD_MANAGER = "/api/chat/family/member/add_manager";
    private static final String PATH_MEMBER_REMOVE_MANAGER = "/api/chat/family/member/remove_manager";
    private static final String PATH_SHUT_UP = "/api/chat/family/member/shut_up";
    private static final String PATH_KICK_OUT = "/api/chat/family/member/kick_out";
    private static final String PATH_GIFT = "/api/chat/family/gift";
    private static final String PATH_BAG_GIFT = "/api/chat/family/gift/bag";

    /**
     * The returned CreateBean's only field is a long id, the same type that every familyId
     * parameter in this class takes.
     */
    public static Single<CreateBean> create(String name, String portrait) {
        // A new map for each call keeps requests from sharing parameters; the key strings must
        // match the server's names exactly, since a typo still compiles.
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("portrait", portrait);
        return HttpBuilder.newInstance()
                .url(PATH_CREATE)
                .params(params)
                .build(CreateBean.class);
    }

    /**
     * Sends only the familyId key, the same key name used by every per-family call in this class.
     */
    public static Single<DetailBean> detail(long familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        return HttpBuilder.newInstance()
                .url(PATH_DETAIL)
                .params(params)
                .build(DetailBean.class);
    }

    /**
     * The list goes into the map as the same object, with no copy made here. The result lists id,
     * name and portrait for each family.
     */
    public static Single<BaseInfoBean> baseInfo(List<Long> familyIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyIds", familyIds);
        return HttpBuilder.newInstance()
                .url(PATH_BASE_INFO)
                .params(params)
                .build(BaseInfoBean.class);
    }

    /**
     * Pages by page number, not by cursor. The ListBean entries also carry exp, which
     * LevelConfigBean.getLevelByExp can turn into a level.
     */
    public static Single<ListBean> list(int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_LIST)
                .params(params)
                .build(ListBean.class);
    }

    /**
     * Takes no arguments and never calls params(), as levelConfig does.
     */
    public static Single<SelfFamilyBean> selfFamily() {
        return HttpBuilder.newInstance()
                .url(PATH_SELF_FAMILY)
                .build(SelfFamilyBean.class);
    }

    /**
     * The result's levels list is what LevelConfigBean.getLevelByExp searches.
     */
    public static Single<LevelConfigBean> levelConfig() {
        return HttpBuilder.newInstance()
                .url(PATH_LEVEL_CONFIG)
                .build(LevelConfigBean.class);
    }

    /**
     * Uses build rather than buildOptional, so the Single carries a RoleBean directly; RoleBean
     * declares no fields to read.
     */
    public static Single<RoleBean> role(long familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        return HttpBuilder.newInstance()
                .url(PATH_ROLE)
                .params(params)
                .build(RoleBean.class);
    }

    /**
     * The SignBean arrives inside the project's Optional, and it declares no fields, so nothing
     * can be read from the bean itself.
     */
    public static Single<Optional<SignBean>> sign(long familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        return HttpBuilder.newInstance()
                .url(PATH_SIGN)
                .params(params)
                .buildOptional(SignBean.class);
    }

    /**
     * Null values are left out of the request, so each call changes just the settings given.
     */
    public static Single<Optional<SettingBean>> setting(long familyId, String name, String portrait, String desc, String notice, Boolean isPublic, Boolean isShutUpVisitor, Boolean isFreeJoin) {
        // familyId is primitive and always put. The seven other values are Strings or boxed
        // Booleans, so any of them may be null, and HashMap stores a null value under its key.
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("name", name);
        params.put("portrait", portrait);
        params.put("desc", desc);
        params.put("notice", notice);
        // The Booleans are boxed so that null stays distinct from false; passing false puts an
        // explicit false into the map.
        params.put("isPublic", isPublic);
        params.put("isShutUpVisitor", isShutUpVisitor);
        params.put("isFreeJoin", isFreeJoin);
        return HttpBuilder.newInstance()
                .url(PATH_SETTING)
                .params(params)
                .buildOptional(SettingBean.class);
    }

    /**
     * Sends only familyId, whereas applyJoin also sends a content string.
     */
    public static Single<Optional<JoinBean>> join(long familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        return HttpBuilder.newInstance()
                .url(PATH_JOIN)
                .params(params)
                .buildOptional(JoinBean.class);
    }

    /**
     * The content string is put as given, with no length or null check here.
     */
    public static Single<Optional<ApplyJoinBean>> applyJoin(long familyId, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("content", content);
        return HttpBuilder.newInstance()
                .url(PATH_APPLY_JOIN)
                .params(params)
                .buildOptional(ApplyJoinBean.class);
    }

    /**
     * Pages by cursor rather than by page number. lastId is a boxed Long, so a caller may pass
     * null, while pageSize is primitive and always put. ApplyBean.getId returns a long of the same
     * kind.
     */
    public static Single<ApplyListBean> applyList(long familyId, Long lastId, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("lastId", lastId);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_APPLY_LIST)
                .params(params)
                .build(ApplyListBean.class);
    }

    /**
     * The result holds a single int, num.
     */
    public static Single<ApplyUnhandledNumBean> applyUnhandledNum(long familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        return HttpBuilder.newInstance()
                .url(PATH_APPLY_UNHANDLED_NUM)
                .params(params)
                .build(ApplyUnhandledNumBean.class);
    }

    /**
     * Takes a batch of ids under applyIds. applyIgnore and applyDelete build the same map and
     * differ only in path and bean.
     */
    public static Single<Optional<ApplyAgreeBean>> applyAgree(long familyId, List<Long> applyIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("applyIds", applyIds);
        return HttpBuilder.newInstance()
                .url(PATH_APPLY_AGREE)
                .params(params)
                .buildOptional(ApplyAgreeBean.class);
    }

    /**
     * Same parameters as applyAgree; only the path and the result type change.
     */
    public static Single<Optional<ApplyIgnoreBean>> applyIgnore(long familyId, List<Long> applyIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("applyIds", applyIds);
        return HttpBuilder.newInstance()
                .url(PATH_APPLY_IGNORE)
                .params(params)
                .buildOptional(ApplyIgnoreBean.class);
    }

    /**
     * Same parameters as applyAgree; only the path and the result type change.
     */
    public static Single<Optional<ApplyDeleteBean>> applyDelete(long familyId, List<Long> applyIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("applyIds", applyIds);
        return HttpBuilder.newInstance()
                .url(PATH_APPLY_DELETE)
                .params(params)
                .buildOptional(ApplyDeleteBean.class);
    }

    /**
     * Sends only familyId and returns a fieldless bean inside the Optional.
     */
    public static Single<Optional<DisbandBean>> disband(long familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        return HttpBuilder.newInstance()
                .url(PATH_DISBAND)
                .params(params)
                .buildOptional(DisbandBean.class);
    }

    /**
     * familyId and userId are both long, so swapped arguments still compile and reach the server
     * under the wrong keys.
     */
    public static Single<Optional<TransferBean>> transfer(long familyId, long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_TRANSFER)
                .params(params)
                .buildOptional(TransferBean.class);
    }

    /**
     * Same shape as disband: one familyId and a fieldless result.
     */
    public static Single<Optional<QuitBean>> quit(long familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        return HttpBuilder.newInstance()
                .url(PATH_QUIT)
                .params(params)
                .buildOptional(QuitBean.class);
    }

    /**
     * sortType is passed through unchanged with no range check, and no constants for its values
     * are declared here.
     */
    public static Single<MemberListBean> memberList(long familyId, int pageNo, int pageSize, int sortType) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("sortType", sortType);
        return HttpBuilder.newInstance()
                .url(PATH_MEMBER_LIST)
                .params(params)
                .build(MemberListBean.class);
    }

    /**
     * Same two-long shape as transfer and kickOut, so argument order is not checked by the
     * compiler.
     */
    public static Single<Optional<MemberAddManagerBean>> memberAddManager(long familyId, long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_MEMBER_ADD_MANAGER)
                .params(params)
                .buildOptional(MemberAddManagerBean.class);
    }

    /**
     * Mirrors memberAddManager with a different path and result type.
     */
    public static Single<Optional<MemberRemoveManagerBean>> memberRemoveManager(long familyId, long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_MEMBER_REMOVE_MANAGER)
                .params(params)
                .buildOptional(MemberRemoveManagerBean.class);
    }

    /**
     * duration is sent as given, with no unit conversion here; MemberBean.shutUpTime is a separate
     * field in the member list result.
     */
    public static Single<Optional<ShutUpBean>> shutUp(long familyId, long userId, long duration) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("userId", userId);
        params.put("duration", duration);
        return HttpBuilder.newInstance()
                .url(PATH_SHUT_UP)
                .params(params)
                .buildOptional(ShutUpBean.class);
    }

    /**
     * Same two-long shape as memberAddManager; the result bean declares no fields.
     */
    public static Single<Optional<KickOutBean>> kickOut(long familyId, long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_KICK_OUT)
                .params(params)
                .buildOptional(KickOutBean.class);
    }

    /**
     * userIds is put as the same list object, with no copy made here. giftId and giftNum are
     * primitive longs and are always put.
     */
    public static Single<Optional<GiftBean>> gift(long familyId, List<Long> userIds, long giftId, long giftNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("userIds", userIds);
        params.put("giftId", giftId);
        params.put("giftNum", giftNum);
        return HttpBuilder.newInstance()
                .url(PATH_GIFT)
                .params(params)
                .buildOptional(GiftBean.class);
    }

    /**
     * Uses the same four keys as gift, including giftId, and differs only in path and result type.
     */
    public static Single<Optional<BagGiftBean>> bagGift(long familyId, List<Long> userIds, long giftId, long giftNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("userIds", userIds);
        params.put("giftId", giftId);
        params.put("giftNum", giftNum);
        return HttpBuilder.newInstance()
                .url(PATH_BAG_GIFT)
                .params(params)
                .buildOptional(BagGiftBean.class);
    }
}
