package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.InteractiveUnreadNumChangedEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.notify.Constants;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;

/**
 * Moments: the unread count of interactions (likes of, comments on and replies to the self
 * user's moments). The count survives a restart, per user, in MMKV.
 */
public class MomentsRepository extends BaseRepository implements INotifyHandler {
    private static volatile MomentsRepository sInstance;
    private static final String KEY_UNREAD_INTERACTIVE_COUNT = "moments_unread_interactive_count_";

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
