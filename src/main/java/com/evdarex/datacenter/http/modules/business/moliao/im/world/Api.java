/*
 * Sends the world chat requests. join takes no arguments, messageHistory pages by cursor, users
 * pages by number with a gender value, and gift and bagGift target a list of users. Each call
 * builds a fresh parameter map and a new HttpBuilder, so calls share nothing but the path
 * constants. join, gift and bagGift use buildOptional and get their bean inside the project's
 * Optional, while messageHistory and users use build.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.world;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.BagGiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.GiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.JoinBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.MessageHistoryBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.UsersBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The world chat: joining, history, users and gifts.
 */
public class Api {
    /**
     * Unlike the family paths, these sit directly under /api/chat/world.
     */
    private static final String PATH_JOIN = "/api/chat/world/join";
    private static final String PATH_MESSAGE_HISTORY = "/api/chat/world/message/history";
    private static final String PATH_USERS = "/api/chat/world/users";
    private static final String PATH_GIFT = "/api/chat/world/gift";
    private static final String PATH_BAG_GIFT = "/api/chat/world/gift/bag";

    /**
     * Never calls params(), as family Api.selfFamily does, so the request carries no parameter map
     * from this class.
     */
    public static Single<Optional<JoinBean>> join() {
        return HttpBuilder.newInstance()
                .url(PATH_JOIN)
                .buildOptional(JoinBean.class);
    }

    /**
     * lastId is a boxed Long, as in family Api.applyList, so a caller may pass null. pageSize is
     * primitive and is always put.
     */
    public static Single<MessageHistoryBean> messageHistory(Long lastId, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("lastId", lastId);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_MESSAGE_HISTORY)
                .params(params)
                .build(MessageHistoryBean.class);
    }

    /**
     * gender is an int passed through without checks, and no constants for its values are declared
     * here.
     */
    public static Single<UsersBean> users(int gender, int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("gender", gender);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_USERS)
                .params(params)
                .build(UsersBean.class);
    }

    /**
     * userIds is put as the same list object, with no copy made here. giftId and giftNum are
     * primitive longs and are always put.
     */
    public static Single<Optional<GiftBean>> gift(List<Long> userIds, long giftId, long giftNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        params.put("giftId", giftId);
        params.put("giftNum", giftNum);
        return HttpBuilder.newInstance()
                .url(PATH_GIFT)
                .params(params)
                .buildOptional(GiftBean.class);
    }

    /**
     * Sends its id under the key giftBagId, whereas family Api.bagGift sends giftId. Code that
     * moves between the two must use the right key.
     */
    public static Single<Optional<BagGiftBean>> bagGift(List<Long> userIds, long giftBagId, long giftNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        params.put("giftBagId", giftBagId);
        params.put("giftNum", giftNum);
        return HttpBuilder.newInstance()
                .url(PATH_BAG_GIFT)
                .params(params)
                .buildOptional(BagGiftBean.class);
    }
}
