/*
 * Fetches the logged-in user's rating with one parameterless request built through HttpBuilder,
 * returned as a Single of RatingBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.mine;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.RatingBean;

import io.reactivex.Single;

/**
 * The logged-in user's rating.
 */
public class Api {
    private static final String PATH_RATING = "/api/user/mine/rating";

    /**
     * Sends no user id, so the server decides whose rating this is.
     */
    public static Single<RatingBean> rating() {
        return HttpBuilder.newInstance()
                .url(PATH_RATING)
                .build(RatingBean.class);
    }
}
