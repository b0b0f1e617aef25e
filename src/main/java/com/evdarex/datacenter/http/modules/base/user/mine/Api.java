package com.evdarex.datacenter.http.modules.base.user.mine;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.RandomNicknameBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's own info.
 */
public class Api {
    private static final String PATH_USER_INFO = "/api/user/mine/info";
    private static final String PATH_RANDOM_NICKNAME = "/api/user/mine/random_nickname";

    public static Single<UserInfoBean> userInfo() {
        return HttpBuilder.newInstance()
                .url(PATH_USER_INFO)
                .build(UserInfoBean.class);
    }

    public static Single<RandomNicknameBean> randomNickname(int sex) {
        Map<String, Object> params = new HashMap<>();
        params.put("sex", sex);
        return HttpBuilder.newInstance()
                .url(PATH_RANDOM_NICKNAME)
                .params(params)
                .build(RandomNicknameBean.class);
    }
}
