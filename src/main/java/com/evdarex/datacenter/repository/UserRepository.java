/*
 * Serves other users' data from three MemoryCache instances (user info, extended info, online
 * state) and from the intimacy cache manager. The Nullable getters return at once, one slot per
 * requested id, and queue misses for a background load; its results go into the cache, which posts
 * the matching change event through its listener. The PreferLocal methods instead try memory, then
 * DatabaseHelper, then the server, and put the results in the order of the request. Server results
 * enter memory through cacheUsers or MemoryCache.put, and onLogout clears the three caches and
 * stops any running load.
 */
package com.evdarex.datacenter.repository;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.core.Optional;
import com.evdarex.core.utils.LruCache;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.base.MemoryCleanable;
import com.evdarex.datacenter.db.DatabaseHelper;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.UserExtendInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserIntimacyInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserIntimacyLevelUpEvent;
import com.evdarex.datacenter.event.UserOnlineInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.base.online.common.beans.StateBean;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.DeviceInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.RemarkBean;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.SetRemarkBean;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.UsersInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.ExtendInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.GiftWallBean;
import com.evdarex.datacenter.manager.UserIntimacyInfoMemoryCacheManager;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.manager.beans.TUserOnlineInfo;
import com.evdarex.datacenter.proxy.UserInfoProxy;
import com.evdarex.datacenter.repository.beans.UserGiftWallInfoBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Other users' info, extended info, online state and intimacy. The "Nullable" getters answer at
 * once from memory caches, with null for what is not known yet, and load the missing entries in
 * the background; the caches post a *MemoryCacheChangedEvent when entries arrive or change.
 */
public class UserRepository extends BaseRepository {
    private static volatile UserRepository sInstance;

    /**
     * Entries expire after ten minutes. Misses load through getUserInfosFromServer, whose
     * cacheUsers already puts the users; the cache's own put then stores them again, finds the
     * same JSON and reports nothing further.
     */
    private final MemoryCache<TUser> mUserCache = new MemoryCache<>(10 * 60 * 1000, TUser::getUserId,
            uids -> getUserInfosFromServer(uids),
            list -> getEventBus().post(new UserInfoMemoryCacheChangedEvent(list)));
    /**
     * loadExtendInfosFromServer does not touch this cache, so the cache's put after a load is what
     * stores and reports the infos.
     */
    private final MemoryCache<TUserExtendInfo> mExtendCache = new MemoryCache<>(10 * 60 * 1000, TUserExtendInfo::getUserId,
            uids -> loadExtendInfosFromServer(uids),
            list -> getEventBus().post(new UserExtendInfoMemoryCacheChangedEvent(list)));
    /**
     * Online states go stale fast, so they are kept only for a minute.
     */
    private final MemoryCache<TUserOnlineInfo> mOnlineCache = new MemoryCache<>(60 * 1000, TUserOnlineInfo::getUserId,
            uids -> com.evdarex.datacenter.http.modules.base.online.common.Api.getState(uids)
                    .map(bean -> {
                        // The states are converted in server order; the cache stores them by user
                        // id, so that order has no effect.
                        List<TUserOnlineInfo> list = new ArrayList<>(bean.getOnlines().length);
                        for (StateBean.OnlineBean online : bean.getOnlines()) {
                            list.add(new TUserOnlineInfo(online.getUserId(), online.getOnline()));
                        }
                        return list;
                    }),
            list -> getEventBus().post(new UserOnlineInfoMemoryCacheChangedEvent(list)));

    private UserRepository() {
        // The intimacy manager is set up first, and its two callbacks are turned into events on
        // this bus.
        UserIntimacyInfoMemoryCacheManager.getInstance().init();
        UserIntimacyInfoMemoryCacheManager.getInstance().setListener(new UserIntimacyInfoMemoryCacheManager.Listener() {
            @Override
            public void onUserIntimacyInfoChanged(UserIntimacyInfoMemoryCacheManager sender, List<TUserIntimacyInfo> users) {
                getEventBus().post(new UserIntimacyInfoMemoryCacheChangedEvent(users));
            }

            @Override
            public void onUserIntimacyLevelUp(UserIntimacyInfoMemoryCacheManager sender, TUserIntimacyInfo info) {
                getEventBus().post(new UserIntimacyLevelUpEvent(info));
            }
        });
        // LogoutEvent posted on VerifyRepository's bus reaches onLogout through this registration.
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static UserRepository getInstance() {
        if (sInstance == null) {
            synchronized (UserRepository.class) {
                if (sInstance == null) {
                    sInstance = new UserRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * One entry per id, in order; null where the user is not in memory yet (it is then loaded).
     */
    public List<TUser> getUserInfosNullable(List<Long> uids) {
        // update is false: fresh entries are returned without being reloaded.
        return mUserCache.getNullable(uids, false);
    }

    public Single<Optional<TUser>> getUserInfoFromLocal(long uid) {
        // The memory entry is used whatever its age; on a miss UserInfoProxy is asked for the
        // stored user.
        TUser user = mUserCache.get(uid);
        if (user != null) {
            return Single.just(Optional.of(user));
        }
        return UserInfoProxy.getInstance().getByUserId(uid);
    }

    /**
     * Only the users the server knows, in the server's order. They are stored in the database and
     * in memory.
     */
    public Single<List<TUser>> getUserInfosFromServer(List<Long> uids) {
        // cacheUsers keeps only entries with a success code, so fewer users than ids can come
        // back.
        return com.evdarex.datacenter.http.modules.base.user.baseinfo.Api.userInfo(uids)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::cacheUsers);
    }

    public Single<List<TUser>> getUserInfosFromServerByNames(List<String> names) {
        return com.evdarex.datacenter.http.modules.base.user.baseinfo.Api.userInfoByNames(names)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::cacheUsers);
    }

    /**
     * Fails with an ApiException when the server does not know the user.
     */
    public Single<TUser> getUserInfoFromServer(long uid) {
        return getUserInfosFromServer(Collections.singletonList(uid))
                .map(users -> {
                    if (users.isEmpty()) {
                        // An empty list means the server answered without a successful entry for
                        // this id.
                        throw new ApiException(UsersInfoBean.UserInfoBean.CODE_NOT_FOUND, Utils.getApp().getString(R.string.datacenter_http_code_not_found));
                    }
                    return users.get(0);
                });
    }

    public Single<TUser> getUserInfoPreferLocal(long uid) {
        return getUserInfoFromLocal(uid)
                .flatMap(optional -> optional.isPresent() ? Single.just(optional.get()) : getUserInfoFromServer(uid));
    }

    /**
     * One user per id, in the order of uids: from memory, then the database, then the server. A
     * user the server does not know either is given as TUser.newInstance(id).
     */
    public Single<List<TUser>> getUserInfosPreferLocal(List<Long> uids) {
        // Example: uids [1, 2, 3, 2], 1 in memory, 2 in the database, 3 nowhere. missingIds gives
        // [2, 3], the database yields user 2, rest is [3], the server returns nothing, and the
        // result is [u1, u2, TUser.newInstance(3), u2].
        Map<Long, TUser> found = new HashMap<>();
        for (Long uid : uids) {
            TUser user = mUserCache.get(uid);
            if (user != null) {
                found.put(uid, user);
            }
        }
        List<Long> missing = missingIds(uids, found);
        Single<Map<Long, TUser>> result = Single.just(found);
        if (!missing.isEmpty()) {
            result = DatabaseHelper.getInstance().getUsers(missing)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(users -> {
                        for (TUser user : users) {
                            found.put(user.getUserId(), user);
                        }
                        // Database users also go into memory, so the next call finds them there.
                        mUserCache.put(users);
                        List<Long> rest = missingIds(uids, found);
                        if (rest.isEmpty()) {
                            return Single.just(found);
                        }
                        // getUserInfosFromServer has already put these users into memory through
                        // cacheUsers.
                        return getUserInfosFromServer(rest).map(serverUsers -> {
                            for (TUser user : serverUsers) {
                                found.put(user.getUserId(), user);
                            }
                            return found;
                        });
                    });
        }
        return result.map(map -> {
            // Built by walking uids, so duplicate ids repeat and the order is the request's.
            List<TUser> list = new ArrayList<>(uids.size());
            for (Long uid : uids) {
                TUser user = map.get(uid);
                list.add(user != null ? user : TUser.newInstance(uid));
            }
            return list;
        });
    }

    public List<TUserExtendInfo> getUserExtendInfosNullable(List<Long> uids) {
        return mExtendCache.getNullable(uids, false);
    }

    /**
     * One entry per id, in the order of uids, null for a user without extended info.
     */
    public Single<List<TUserExtendInfo>> getUserExtendInfosNullableFromServer(List<Long> uids) {
        return loadExtendInfosFromServer(uids)
                .map(infos -> {
                    // Stored in memory here; loadExtendInfosFromServer has already written them to
                    // the database. align leaves null for ids the server did not return.
                    mExtendCache.put(infos);
                    return align(uids, infos, TUserExtendInfo::getUserId);
                });
    }

    /**
     * Like getUserExtendInfosNullableFromServer, but memory and the database are asked first.
     */
    public Single<List<TUserExtendInfo>> getUserExtendInfosNullablePreferLocal(List<Long> uids) {
        Map<Long, TUserExtendInfo> found = new HashMap<>();
        for (Long uid : uids) {
            TUserExtendInfo info = mExtendCache.get(uid);
            if (info != null) {
                found.put(uid, info);
            }
        }
        // When memory has every id, the answer comes without a database call.
        if (missingIds(uids, found).isEmpty()) {
            return Single.just(align(uids, found.values(), TUserExtendInfo::getUserId));
        }
        return DatabaseHelper.getInstance().getUserExtendInfos(missingIds(uids, found))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(infos -> {
                    for (TUserExtendInfo info : infos) {
                        found.put(info.getUserId(), info);
                    }
                    mExtendCache.put(infos);
                    List<Long> rest = missingIds(uids, found);
                    if (rest.isEmpty()) {
                        return Single.just(found.values());
                    }
                    // This result holds null for ids the server lacks; they are skipped and stay
                    // null after the final align.
                    return getUserExtendInfosNullableFromServer(rest).map(serverInfos -> {
                        for (TUserExtendInfo info : serverInfos) {
                            if (info != null) {
                                found.put(info.getUserId(), info);
                            }
                        }
                        return found.values();
                    });
                })
                .map(infos -> align(uids, infos, TUserExtendInfo::getUserId));
    }

    /**
     * @param update also reload the entries that are in memory
     */
    public List<TUserOnlineInfo> getUserOnlineInfosNullable(Set<Long> uids, boolean update) {
        // The set is copied into a list, so the result follows the set's iteration order.
        return mOnlineCache.getNullable(new ArrayList<>(uids), update);
    }

    public List<TUserIntimacyInfo> getUserIntimacyInfosNullable(Set<Long> uids, boolean update) {
        return UserIntimacyInfoMemoryCacheManager.getInstance().getUserIntimacyInfosNullable(uids, update);
    }

    public Single<List<TUserIntimacyInfo>> getUserIntimacyInfosFromServer(List<Long> uids) {
        return UserIntimacyInfoMemoryCacheManager.getInstance().getUserIntimacyInfosFromServer(uids);
    }

    public Single<RemarkBean> getUserRemark(long uid) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.Api.getRemark(uid);
    }

    /**
     * The Api also writes the remark into the stored user; the cached one is changed here.
     */
    public Single<Optional<SetRemarkBean>> updateUserRemark(long uid, String remark) {
        return com.evdarex.datacenter.http.modules.base.user.baseinfo.Api.setRemark(uid, remark)
                .observeOn(AndroidSchedulers.mainThread())
                .map(optional -> {
                    // Only the memory entry is changed, and only if present; the event carries
                    // that same object, and since the cached value itself now has the remark, a
                    // later put of a server copy with the same remark reports no change.
                    TUser user = mUserCache.get(uid);
                    if (user != null) {
                        user.setRemark(remark);
                        getEventBus().post(new UserInfoMemoryCacheChangedEvent(Collections.singletonList(user)));
                    }
                    return optional;
                });
    }

    /**
     * Every gift of the hall config with the number of it the user received (0 for none).
     */
    public Single<UserGiftWallInfoBean> userGiftWallInfo(long uid) {
        return Single.zip(
                MoLiaoRepository.getInstance().getConfigPreferLocal(),
                com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.Api.giftWall(uid),
                (config, wall) -> {
                    // Counts by gift id. A config gift missing from the wall gets 0; wall gifts
                    // not in the config are dropped, and the order follows the config.
                    Map<Long, Integer> nums = new HashMap<>();
                    for (GiftWallBean.GiftBean gift : wall.getGifts()) {
                        nums.put(gift.getGiftId(), gift.getNum());
                    }
                    List<UserGiftWallInfoBean.GiftBean> gifts = new ArrayList<>(config.getGifts().length);
                    for (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean gift : config.getGifts()) {
                        UserGiftWallInfoBean.GiftBean item = new UserGiftWallInfoBean.GiftBean();
                        item.setGift(gift);
                        Integer num = nums.get(gift.getGiftId());
                        item.setNum(num == null ? 0 : num);
                        gifts.add(item);
                    }
                    UserGiftWallInfoBean bean = new UserGiftWallInfoBean();
                    bean.setGifts(gifts);
                    return bean;
                });
    }

    public Single<Object> updMyOnlineState() {
        return com.evdarex.datacenter.http.modules.base.user.baseinfo.Api.updMyOnlineState();
    }

    public Single<Object> postMyDeviceInfo(DeviceInfo deviceInfo) {
        return com.evdarex.datacenter.http.modules.base.user.baseinfo.Api.postMyDeviceInfo(deviceInfo);
    }

    public Single<HashMap> getMyDeviceInfo(String androidId) {
        return com.evdarex.datacenter.http.modules.base.user.baseinfo.Api.getMyDeviceInfo(androidId);
    }

    public Single<HashMap> getInviteSwitch() {
        return com.evdarex.datacenter.http.modules.base.user.baseinfo.Api.getInviteSwitch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // clear() also disposes a running load, so a response arriving after logout is not stored.
        mUserCache.clear();
        mExtendCache.clear();
        mOnlineCache.clear();
    }

    private List<TUser> cacheUsers(UsersInfoBean bean) {
        List<TUser> users = new ArrayList<>(bean.getUsers().length);
        for (UsersInfoBean.UserInfoBean userInfo : bean.getUsers()) {
            // Entries with any other code, such as not found, are left out.
            if (userInfo.getCode() == UsersInfoBean.UserInfoBean.CODE_SUCCESS) {
                users.add(userInfo.toUser());
            }
        }
        mUserCache.put(users);
        return users;
    }

    /**
     * The extended infos the server has, stored in the database (a failed write is ignored).
     */
    private Single<List<TUserExtendInfo>> loadExtendInfosFromServer(List<Long> uids) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.Api.extendInfo(uids)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(bean -> {
                    List<TUserExtendInfo> infos = new ArrayList<>(bean.getUsers().length);
                    for (ExtendInfoBean.UserBean user : bean.getUsers()) {
                        infos.add(user.toExtendInfo());
                    }
                    // The list is emitted only after the database write finishes.
                    return DatabaseHelper.getInstance().addOrUpdateUserExtendInfos(infos)
                            .onErrorReturnItem(false)
                            .map(aBoolean -> infos);
                });
    }

    /**
     * The LinkedHashSet drops duplicates and keeps first-seen order: [3, 1, 3] with nothing found
     * gives [3, 1].
     */
    private static List<Long> missingIds(List<Long> uids, Map<Long, ?> found) {
        List<Long> missing = new ArrayList<>();
        for (Long uid : new LinkedHashSet<>(uids)) {
            if (!found.containsKey(uid)) {
                missing.add(uid);
            }
        }
        return missing;
    }

    /**
     * Example: uids [5, 7, 5] with only an item for 5 gives [i5, null, i5]; when two items share
     * an id, the later one wins.
     */
    private static <T> List<T> align(List<Long> uids, Collection<T> items, IdOf<T> idOf) {
        Map<Long, T> map = new HashMap<>(items.size());
        for (T item : items) {
            map.put(idOf.get(item), item);
        }
        List<T> list = new ArrayList<>(uids.size());
        for (Long uid : uids) {
            list.add(map.get(uid));
        }
        return list;
    }

    private interface IdOf<T> {
        long get(T item);
    }

    private interface Loader<T> {
        /**
         * Called by checkLoad with a batch of at most MAX_COUNT_PER_REQUEST ids; the returned list
         * may hold fewer entries, in any order.
         */
        Single<List<T>> load(List<Long> uids);
    }

    private interface ChangeListener<T> {
        void onChanged(List<T> changed);
    }

    /**
     * Entries per user id that expire after a time. Misses are loaded in batches of up to 100 ids,
     * one batch at a time; ids of a failed batch are asked again on a later miss. Changed or new
     * entries are reported to the listener (on the main thread).
     */
    private static class MemoryCache<T> extends MemoryCleanable {
        private static final int MAX_COUNT_PER_REQUEST = 100;
        private static final Gson GSON = new Gson();

        private final long mTimeout;
        private final IdOf<T> mIdOf;
        private final Loader<T> mLoader;
        private final ChangeListener<T> mListener;
        /**
         * Each entry keeps the time it was stored: getNullable compares it with mTimeout, while
         * get ignores it.
         */
        private final LruCache<Long, Entry<T>> mMap = new LruCache<>(10000, false);
        /**
         * Ids queued for the next batches, in the order first requested; the set keeps each id
         * once.
         */
        private final Set<Long> mWaiting = new LinkedHashSet<>();
        /**
         * Ids of the batch in flight. While it is not empty checkLoad starts nothing, and
         * getNullable does not queue these ids.
         */
        private final Set<Long> mLoading = new HashSet<>();
        /**
         * Kept so that clear() can cancel the running load.
         */
        private Disposable mDisposable;

        MemoryCache(long timeout, IdOf<T> idOf, Loader<T> loader, ChangeListener<T> listener) {
            super(Utils.getApp());
            mTimeout = timeout;
            mIdOf = idOf;
            mLoader = loader;
            mListener = listener;
        }

        T get(long uid) {
            Entry<T> entry = mMap.get(uid);
            return entry == null ? null : entry.value;
        }

        /**
         * Example with a 60000 ms timeout and an entry stored at 0: at 60000 it is returned, at
         * 60001 null is returned and the id is queued. With update true, fresh values are returned
         * and queued as well.
         */
        List<T> getNullable(List<Long> uids, boolean update) {
            List<T> list = new ArrayList<>(uids.size());
            long now = System.currentTimeMillis();
            for (Long uid : uids) {
                Entry<T> entry = mMap.get(uid);
                boolean fresh = entry != null && now - entry.time <= mTimeout;
                list.add(fresh ? entry.value : null);
                if ((!fresh || update) && !mLoading.contains(uid)) {
                    mWaiting.add(uid);
                }
            }
            // Starts a load only when none is running; otherwise queued ids wait for the running
            // batch to finish.
            checkLoad();
            return list;
        }

        /**
         * Stores the entries; those that are new or differ from the cached ones are reported.
         */
        void put(List<T> values) {
            long now = System.currentTimeMillis();
            List<T> changed = new ArrayList<>();
            for (T value : values) {
                // Unchanged entries are replaced too, which restarts their timeout.
                Entry<T> old = mMap.put(mIdOf.get(value), new Entry<>(value, now));
                // Compared by their Gson JSON, so a different object with the same field values
                // counts as unchanged.
                if (old == null || !sameJson(old.value, value)) {
                    changed.add(value);
                }
            }
            if (!changed.isEmpty()) {
                // The listener is called once with all changed values, on the thread calling put.
                mListener.onChanged(changed);
            }
        }

        void clear() {
            mMap.clearMemory();
            mWaiting.clear();
            mLoading.clear();
            if (mDisposable != null) {
                mDisposable.dispose();
                mDisposable = null;
            }
        }

        private void checkLoad() {
            // One batch at a time: nothing starts while a load runs or when no id waits.
            if (!mLoading.isEmpty() || mWaiting.isEmpty()) {
                return;
            }
            // Example: 250 waiting ids load as 100, 100 and 50, each next batch started from the
            // success callback below.
            List<Long> batch = new ArrayList<>();
            for (Long uid : mWaiting) {
                batch.add(uid);
                if (batch.size() == MAX_COUNT_PER_REQUEST) {
                    break;
                }
            }
            // The ids move from waiting to loading before subscribing, so getNullable calls during
            // the load do not queue them again.
            mWaiting.removeAll(batch);
            mLoading.addAll(batch);
            mDisposable = mLoader.load(batch)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(values -> {
                        // Cleared before put and checkLoad, so the next batch can start from here.
                        mLoading.clear();
                        put(values);
                        checkLoad();
                    }, throwable -> {
                        Log.e("UserRepository", "load exception", throwable);
                        // The failed batch is not queued again, and checkLoad is not called, so
                        // its ids and any still waiting ids wait for a later getNullable call.
                        mLoading.clear();
                    });
        }

        private static boolean sameJson(Object a, Object b) {
            return GSON.toJson(a).equals(GSON.toJson(b));
        }

        @Override
        protected void clearMemory(float size) {
            // size is a fraction of the maximum: 0.5 trims the map to half its maximum size.
            mMap.trimToSize((long) (mMap.getMaxSize() * size));
        }

        /**
         * Pairs a value with the time it was put.
         */
        private static class Entry<T> {
            final T value;
            final long time;

            Entry(T value, long time) {
                this.value = value;
                this.time = time;
            }
        }
    }
}
