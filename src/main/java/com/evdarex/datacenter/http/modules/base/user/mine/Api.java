/*
 * Reads the logged-in user's info, asks for a random nickname for a given sex, and changes profile
 * fields. Each call makes a fresh map and HttpBuilder request; modify returns an Optional around
 * the empty ModifyBean, so only success or failure tells the caller anything.
 */
package com.evdarex.datacenter.http.modules.base.user.mine;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.ModifyBean;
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
    private static final String PATH_MODIFY = "/api/user/mine/modify";

    public static Single<UserInfoBean> userInfo() {
        return HttpBuilder.newInstance()
                .url(PATH_USER_INFO)
                .build(UserInfoBean.class);
    }

    public static Single<RandomNicknameBean> randomNickname(int sex) {
        Map<String, Object> params = new HashMap<>();
        // sex is sent unchanged, with no check on its value.
        params.put("sex", sex);
        return HttpBuilder.newInstance()
                .url(PATH_RANDOM_NICKNAME)
                .params(params)
                .build(RandomNicknameBean.class);
    }

    /**
     * Null fields are left out of the request (HttpBuilder), so they stay as they are on the
     * server.
     */
    public static Single<Optional<ModifyBean>> modify(String nickName, String portrait, Integer gender, String sign,
                                                      String region, Long birthday, String job, Integer star) {
        // Every field is put, null or not, so the map always holds eight keys; which of them reach
        // the server is up to HttpBuilder.
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", nickName);
        params.put("portrait", portrait);
        params.put("gender", gender);
        params.put("sign", sign);
        params.put("region", region);
        // birthday is a boxed Long, and its unit is not fixed here.
        params.put("birthday", birthday);
        params.put("job", job);
        // gender and star are Integer so a caller can pass null to leave them alone, which an int
        // could not express.
        params.put("star", star);
        return HttpBuilder.newInstance()
                .url(PATH_MODIFY)
                .params(params)
                .buildOptional(ModifyBean.class);
    }
}
