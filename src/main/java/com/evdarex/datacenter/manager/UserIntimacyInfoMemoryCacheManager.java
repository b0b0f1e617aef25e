/*
 * Keeps an LRU-bounded memory cache of per-user intimacy info and fetches missing or stale entries
 * in batches. getUserIntimacyInfosNullable answers from the cache at once, fills null for unknown
 * or expired users, and queues their ids. load moves up to 100 queued ids into the loading list
 * and fetches them after a backoff delay; each success or failure then starts the next batch.
 * handleIntimacy stores fetched or pushed values with the current time and tells the listener
 * which users' intimacy changed. init must be called to receive MQTT level-up notifications and
 * logout events; logout clears all state, and memory pressure trims the cache.
 */
package com.evdarex.datacenter.manager;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.core.utils.LruCache;
import com.evdarex.datacenter.base.MemoryCleanable;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.Api;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.IntimacyBean;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.MoLiaoMQTTIntimacyLevelUpNotify;
import com.evdarex.datacenter.repository.INotifyHandler;
import com.evdarex.datacenter.repository.VerifyRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserIntimacyInfoMemoryCacheManager extends MemoryCleanable implements INotifyHandler{
    //数据失效时间5分钟
    private static final long TIMEOUT = 5 * 60 * 1000;
    /**
     * Largest number of ids sent in one request.
     */
    private static final long MAX_COUNT_PER_REQUEST = 100L;
    /**
     * Count of consecutive failed loads, used by getDelayTime and reset to 0 after a success or by
     * clear.
     */
    private int mRetryTime = 0;
    private Disposable mDisposable;
    /**
     * Holds at most 10000 users.
     */
    private final LruCache<Long, TUserIntimacyInfo> mInfoMap = new LruCache<>(10000, false);
    /**
     * Ids that are queued or loading; this stops one id from being queued twice, and an id leaves
     * the set only when its batch succeeds.
     */
    private final Set<Long> mUidsHandled = new HashSet<>();
    /**
     * The batch in flight; while it is non-empty, checkLoad starts no other request.
     */
    private final List<Long> mUidsLoading = new LinkedList<>();
    /**
     * FIFO of ids waiting for the next batch.
     */
    private final Queue<Long> mUidsWaiting = new LinkedList<>();

    private Listener mListener;

    private static UserIntimacyInfoMemoryCacheManager sInstance;

    public void init(){
        VerifyRepository.getInstance().addNotifyHandler(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static UserIntimacyInfoMemoryCacheManager getInstance(){
        if (sInstance == null){
            sInstance = new UserIntimacyInfoMemoryCacheManager();
        }
        return sInstance;
    }

    private UserIntimacyInfoMemoryCacheManager(){
        super(Utils.getApp());
    }

    /**
     * 设置监听
     */
    public void setListener(Listener listener){
        mListener = listener;
    }

    /**
     * 从本地获取用户亲密度关系，如果有数据会返回，如果没数据会返回null并请求数据
     * @param uids 获取数据的用户id
     * @param update 如果内存有该数据项是否继续更新该数据项
     * @return 如果没有有相关数据会填充null
     */
    public List<TUserIntimacyInfo> getUserIntimacyInfosNullable(Set<Long> uids, boolean update) {
        // An empty set returns an immutable empty list and queues nothing.
        if (uids.isEmpty()) {
            return Collections.emptyList();
        }
        // The result follows the set's iteration order, with one slot per uid and null where
        // nothing usable is cached.
        List<TUserIntimacyInfo> list = new ArrayList<>(uids.size());
        List<Long> checkedUids = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        for (Long uid : uids) {
            //缓存中获取
            TUserIntimacyInfo info = mInfoMap.get(uid);
            if (info == null) {
                list.add(null);
                if (!mUidsHandled.contains(uid))
                    checkedUids.add(uid);
            } else if (currentTime - info.getTime() > TIMEOUT) { //过期
                list.add(null);
                if (!mUidsHandled.contains(uid))
                    checkedUids.add(uid);
                // clear expired data
                mInfoMap.remove(uid);
            } else {
                list.add(info);
                // Fresh entries are returned as they are and queued for refresh only when update
                // is true.
                if (update && !mUidsHandled.contains(uid))
                    checkedUids.add(uid);
            }
        }
        if (!checkedUids.isEmpty()) {
            addUidsWaiting(checkedUids);
        }
        return list;
    }

    /**
     * 从服务端获取用户亲密度关系
     * @param checkedUids 获取数据的用户id
     * @return 亲密度关系列表
     */
    public Single<List<TUserIntimacyInfo>> getUserIntimacyInfosFromServer(List<Long> checkedUids) {
        // This path bypasses the queue and mUidsHandled, but its results are still cached and
        // reported through handleIntimacy on the main thread.
        return Api.intimacy(checkedUids)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::handleIntimacy);
    }

    /**
     * 添加等待处理的用户id，如果所有用户id total超100则会每100个id发送一次请求
     * @param checkedUids 待处理的用户id列表
     */
    private void addUidsWaiting(List<Long> checkedUids) {
        // Ids go into both the queue and the handled set so later calls don't queue them again.
        mUidsWaiting.addAll(checkedUids);
        mUidsHandled.addAll(checkedUids);
        checkLoad();
    }

    /**
     * 检查是否加载，发送请求
     */
    private void checkLoad() {
        // Only one batch is in flight at a time; ids added meanwhile wait for the current batch to
        // finish.
        if (mUidsLoading.isEmpty() && !mUidsWaiting.isEmpty()) {
            load();
        }
    }

    /**
     * 请求数据
     */
    private void load() {
        // E.g. 250 waiting ids are sent as batches of 100, 100 and 50, each started by the
        // previous batch's callback.
        for (int i = 0; i < MAX_COUNT_PER_REQUEST && !mUidsWaiting.isEmpty(); ++i) {
            mUidsLoading.add(mUidsWaiting.remove());
        }
        // Holds this subscription so doFinally clears mDisposable only if a later load has not
        // replaced it.
        final Disposable[] current = new Disposable[1];
        // The first attempt has no delay; after failures, the wait grows as getDelayTime
        // describes.
        mDisposable = Single.timer(getDelayTime(mRetryTime), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(i -> Api.intimacy(mUidsLoading))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (mDisposable == current[0]) {
                        mDisposable = null;
                    }
                })
                .subscribe(intimacyBean -> {
                    // On success, the batch's ids leave the handled set so they can be queued
                    // again later.
                    for (Long uid : mUidsLoading) {
                        mUidsHandled.remove(uid);
                    }
                    mUidsLoading.clear();

                    handleIntimacy(intimacyBean);

                    mRetryTime = 0;
                    checkLoad();
                }, throwable -> {
                    throwable.printStackTrace();
                    // On failure, the batch goes back to the end of the queue and stays in
                    // mUidsHandled, and the next attempt waits longer.
                    mUidsWaiting.addAll(mUidsLoading);
                    mUidsLoading.clear();
                    ++mRetryTime;
                    checkLoad();
                });
        current[0] = mDisposable;
    }

    /**
     * 数据解析保存到内存并回调
     * @param intimacyBean 用户亲密度列表
     * @return 用户亲密度列表
     */
    private List<TUserIntimacyInfo> handleIntimacy(IntimacyBean intimacyBean){
        // Every user in the response is stored with the same timestamp, so even an unchanged value
        // counts as fresh for another TIMEOUT.
        List<TUserIntimacyInfo> list = new ArrayList<>(intimacyBean.getUsers().length);
        long currentTime = System.currentTimeMillis();
        List<TUserIntimacyInfo> updateList = new LinkedList<>();
        for (IntimacyBean.UserBean user : intimacyBean.getUsers()) {
            TUserIntimacyInfo info = new TUserIntimacyInfo();
            info.setUserId(user.getUserId());
            info.setTime(currentTime);
            info.setIntimacy(user.getIntimacy());
            info.setGroupName(user.getGroupName());

            TUserIntimacyInfo oldInfo = mInfoMap.get(user.getUserId());
            // Only new users or a changed intimacy value are reported, e.g. cached 5 and fetched 5
            // is stored but not reported; a changed group name alone is not reported.
            if (oldInfo == null || oldInfo.getIntimacy() != info.getIntimacy()) {
                updateList.add(info);
            }
            mInfoMap.put(user.getUserId(), info);
            list.add(info);
        }
        if(!updateList.isEmpty() && mListener != null) {
            mListener.onUserIntimacyInfoChanged(this, updateList);
        }
        return list;
    }

    private long getDelayTime(int retryTime) {
        // Doubles per failure and caps at 64 s: 1 gives 2000 ms, 3 gives 8000 ms, and 6 or more
        // gives 64000 ms.
        if (retryTime == 0) return 0;
        return Math.min((long) Math.pow(2, retryTime), 64) * 1000;
    }

    /**
     * Disposing the pending request stops its callbacks, which is why the loading ids are dropped
     * here rather than queued again.
     */
    private void clear() {
        mRetryTime = 0;
        mInfoMap.clearMemory();
        mUidsHandled.clear();
        mUidsLoading.clear();
        mUidsWaiting.clear();
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        clear();
    }

    @Override
    protected void clearMemory(float size) {
        // size scales the cache's maximum, e.g. 0.5 with a maximum of 10000 trims the cache to
        // 5000 entries.
        mInfoMap.trimToSize((long) (mInfoMap.getMaxSize() * size));
    }

    @Override
    public void handleNotify(int notify, MQTTEvent event) {
        if (notify == Constants.TYPE_MO_LIAO_MQTT_INTIMACY_LEVEL_UP) { //亲密度升级
            Log.d("TAG", "亲密度升级事件: " + event.getMessage());
            Gson gson = new Gson();
            // Only the user id and intimacy are copied from the JSON payload into a one-user bean
            // that goes through the normal cache path.
            MoLiaoMQTTIntimacyLevelUpNotify levelUp = gson.fromJson(event.getMessage(), MoLiaoMQTTIntimacyLevelUpNotify.class);
            IntimacyBean.UserBean userBean = new IntimacyBean.UserBean();
            userBean.setUserId(levelUp.getData().getUserId());
            userBean.setIntimacy(levelUp.getData().getIntimacy());
            IntimacyBean intimacyBean = new IntimacyBean();
            intimacyBean.setUsers(new IntimacyBean.UserBean[]{userBean});
            List<TUserIntimacyInfo> tUserIntimacyInfoList = handleIntimacy(intimacyBean);
            // The bean holds a single user, so index 0 is the entry just stored; the level-up
            // callback comes after any change callback handleIntimacy made.
            TUserIntimacyInfo tUserIntimacyInfo=tUserIntimacyInfoList.get(0);
            if(mListener != null) mListener.onUserIntimacyLevelUp(this, tUserIntimacyInfo);
        }
    }

    public interface Listener {
        void onUserIntimacyInfoChanged(UserIntimacyInfoMemoryCacheManager sender, List<TUserIntimacyInfo> users);
        void onUserIntimacyLevelUp(UserIntimacyInfoMemoryCacheManager sender, TUserIntimacyInfo info);
    }
}
