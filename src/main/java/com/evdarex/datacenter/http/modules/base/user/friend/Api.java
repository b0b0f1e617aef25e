/*
 * Asks whether one user is on the friend blacklist, sending that user's id and returning the
 * boolean answer wrapped in InFriendBlacklists.
 */
package com.evdarex.datacenter.http.modules.base.user.friend;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.friend.beans.InFriendBlacklists;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Friend relations.
 */
public class Api {
    private static final String PATH_IN_FRIEND_BLACKLISTS = "/api/user/friend/in_blacklists";

    public static Single<InFriendBlacklists> inFriendBlacklists(long userId) {
        Map<String, Object> params = new HashMap<>();
        // The id is boxed to Long before it goes into the map.
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_IN_FRIEND_BLACKLISTS)
                .params(params)
                .build(InFriendBlacklists.class);
    }
}
