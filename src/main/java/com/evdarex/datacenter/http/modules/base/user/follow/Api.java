/*
 * Wraps the follow endpoints: fan and follow counts, whether listed users are followed, following
 * a user, and a paged follow or fans list. Each method builds a fresh request on its own path;
 * focusInfo sends no parameters, and focus returns an Optional around an empty bean, so only
 * success or failure carries meaning.
 */
package com.evdarex.datacenter.http.modules.base.user.follow;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusInfoBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusListBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows of the logged-in user.
 */
public class Api {
    private static final String PATH_FOCUS_INFO = "/api/user/follow/focus_info";
    private static final String PATH_IS_FOCUS = "/api/user/follow/is_focus";
    private static final String PATH_FOCUS = "/api/user/follow/focus";
    private static final String PATH_FOCUS_LIST = "/api/user/follow/list";

    public static Single<FocusInfoBean> focusInfo() {
        return HttpBuilder.newInstance()
                .url(PATH_FOCUS_INFO)
                .build(FocusInfoBean.class);
    }

    public static Single<IsFocusBean> isFocus(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        // Ids go as one list; each IsFocusBean entry in the reply carries its userId, so match
        // flags to users by that id.
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_IS_FOCUS)
                .params(params)
                .build(IsFocusBean.class);
    }

    /**
     * @param type 0 follows the user (the app sends no other value)
     */
    public static Single<Optional<FocusBean>> focus(long userId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // type is sent as given, with no check here.
        params.put("type", type);
        return HttpBuilder.newInstance()
                .url(PATH_FOCUS)
                .params(params)
                .buildOptional(FocusBean.class);
    }

    /**
     * @param type 0 the users the logged-in user follows, 2 the users who follow them (fans)
     * @param page one-based page number
     */
    public static Single<FocusListBean> focusList(int type, int page, int size) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // page and size go unchanged with no range check; as pages are one-based, page 3 with size
        // 20 asks for entries 41 to 60.
        params.put("page", page);
        params.put("size", size);
        return HttpBuilder.newInstance()
                .url(PATH_FOCUS_LIST)
                .params(params)
                .build(FocusListBean.class);
    }
}
