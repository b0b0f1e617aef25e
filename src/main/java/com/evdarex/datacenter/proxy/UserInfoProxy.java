package com.evdarex.datacenter.proxy;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.db.DatabaseHelper;
import com.evdarex.datacenter.db.entity.TUser;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

/**
 * The users known to the logged-in user, stored in the user's database.
 */
public class UserInfoProxy {
    private static volatile UserInfoProxy sInstance;

    private UserInfoProxy() {
    }

    public static UserInfoProxy getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoProxy.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoProxy();
                }
            }
        }
        return sInstance;
    }

    public Single<Optional<TUser>> getByUserId(long userId) {
        return DatabaseHelper.getInstance().getUsers(Collections.singletonList(userId))
                .map(users -> users.isEmpty() ? Optional.<TUser>empty() : Optional.of(users.get(0)));
    }

    /**
     * Stores the users, replacing the stored ones of the same ids.
     */
    public Single<Boolean> addOrUpdateList(List<TUser> users) {
        return DatabaseHelper.getInstance().addOrUpdateUsers(users);
    }
}
