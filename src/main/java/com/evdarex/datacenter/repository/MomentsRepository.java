package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.InteractiveUnreadNumChangedEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.MomentCreatedEvent;
import com.evdarex.datacenter.event.MomentLikeEvent;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.repository.beans.MomentBean;
import com.evdarex.datacenter.repository.beans.MomentListBean;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Moments: releasing, listing and liking them (MomentCreatedEvent, MomentLikeEvent follow), and
 * the unread count of interactions (likes of, comments on and replies to the self
 * user's moments). The count survives a restart, per user, in MMKV.
 */
public class MomentsRepository extends BaseRepository implements INotifyHandler {
    private static volatile MomentsRepository sInstance;
    private static final String KEY_UNREAD_INTERACTIVE_COUNT = "moments_unread_interactive_count_";
    private static final String PATH_RELEASE = "/api/moment/release";
    private static final String PATH_LIST = "/api/moment/list";
    private static final String PATH_DETAIL = "/api/moment/detail";
    private static final String PATH_LIKE = "/api/moment/like";

    private MomentsRepository() {
        VerifyRepository.getInstance().addNotifyHandler(this);
    }

    public static MomentsRepository getInstance() {
        if (sInstance == null) {
            synchronized (MomentsRepository.class) {
                if (sInstance == null) {
                    sInstance = new MomentsRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * Publishes a moment of the self user; gives its id.
     */
    public Single<Long> releaseMoment(String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        return post(PATH_RELEASE, params, MomentBean.class)
                .map(bean -> {
                    getEventBus().post(new MomentCreatedEvent());
                    return bean.getMomentId();
                });
    }

    /**
     * A page (from 1) of the newest moments of all users.
     */
    public Single<MomentListBean> getMoments(int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return post(PATH_LIST, params, MomentListBean.class);
    }

    public Single<MomentBean> getMoment(long momentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("momentId", momentId);
        return post(PATH_DETAIL, params, MomentBean.class);
    }

    public Single<MomentBean> likeMoment(long momentId, boolean like) {
        Map<String, Object> params = new HashMap<>();
        params.put("momentId", momentId);
        params.put("like", like);
        return post(PATH_LIKE, params, MomentBean.class)
                .map(bean -> {
                    getEventBus().post(new MomentLikeEvent(momentId, like));
                    return bean;
                });
    }

    private <T> Single<T> post(String url, Map<String, Object> params, Class<T> type) {
        return HttpBuilder.newInstance().url(url).params(params).build(type)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Integer> getUnreadInteractiveCount() {
        return Single.fromCallable(() -> MMKV.defaultMMKV().decodeInt(getCountKey()));
    }

    /**
     * Called when the interactions have been seen.
     */
    public void clearUnreadInteractiveCount() {
        setUnreadInteractiveCount(0);
    }

    private void setUnreadInteractiveCount(int count) {
        MMKV.defaultMMKV().encode(getCountKey(), count);
        getEventBus().post(new InteractiveUnreadNumChangedEvent(count));
    }

    private String getCountKey() {
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        return KEY_UNREAD_INTERACTIVE_COUNT + (self == null ? 0 : self.getUserId());
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        switch (type) {
            case Constants.TYPE_INTERACTIVE_LIKE_MOMENT:
            case Constants.TYPE_INTERACTIVE_COMMENT:
            case Constants.TYPE_INTERACTIVE_REPLY_COMMENT:
            case Constants.TYPE_INTERACTIVE_REPLY_REPLY:
                setUnreadInteractiveCount(MMKV.defaultMMKV().decodeInt(getCountKey()) + 1);
                break;
        }
    }
}
