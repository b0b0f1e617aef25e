package com.evdarex.datacenter.repository;

import com.google.gson.Gson;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.MoLiaoMatchStateChangedEvent;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTMatchTimeoutNotify;
import com.evdarex.datacenter.repository.beans.MatchRecordBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call matching: the server looks for a user to call (type 1 voice, 2 video).
 * <pre>
 * IDLE -start-> MATCHING -call success-> MATCHED (getCallId(), getUser(): the call to join)
 * MATCHING -stop, match timeout-> IDLE
 * </pre>
 * Every change posts MoLiaoMatchStateChangedEvent; the call-success and match-timeout notifies of
 * a matching are posted on this repository's bus too. The state is changed on the main thread
 * only.
 */
public class MoLiaoMatchRepository extends BaseRepository implements INotifyHandler {
    private static volatile MoLiaoMatchRepository sInstance;
    private static final String PATH_MATCH_START = "/api/chat/call/match/start";
    private static final String PATH_MATCH_STOP = "/api/chat/call/match/stop";
    private static final String PATH_MATCH_RECORDS = "/api/chat/call/match/records";

    public static final int STATE_IDLE = 0;
    public static final int STATE_MATCHING = 1;
    public static final int STATE_MATCHED = 2;

    private int mState = STATE_IDLE;
    private int mType;
    private long mCallId;
    private TUser mUser;

    private MoLiaoMatchRepository() {
        VerifyRepository.getInstance().addNotifyHandler(this);
    }

    public static MoLiaoMatchRepository getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoMatchRepository.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoMatchRepository();
                }
            }
        }
        return sInstance;
    }

    public int getState() {
        return mState;
    }

    /**
     * The call of the last match.
     */
    public long getCallId() {
        return mCallId;
    }

    /**
     * The other user of the last match.
     */
    public TUser getUser() {
        return mUser;
    }

    public Single<Boolean> start(int type) {
        return postJson(PATH_MATCH_START, type)
                .map(optional -> {
                    mType = type;
                    setState(STATE_MATCHING);
                    return true;
                });
    }

    public Single<Boolean> stop() {
        if (mState != STATE_MATCHING) {
            return Single.just(false);
        }
        return postJson(PATH_MATCH_STOP, mType)
                .map(optional -> {
                    setState(STATE_IDLE);
                    return true;
                });
    }

    /**
     * The own matched calls, newest first.
     */
    public Single<MatchRecordBean> getMatchRecords() {
        return HttpBuilder.newInstance()
                .url(PATH_MATCH_RECORDS)
                .build(MatchRecordBean.class);
    }

    private Single<Optional<Object>> postJson(String url, int type) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(url)
                .jsonParams(jo.toString())
                .buildOptional(Object.class)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void setState(int state) {
        mState = state;
        getEventBus().post(new MoLiaoMatchStateChangedEvent(state));
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        if (mState != STATE_MATCHING) {
            return;
        }
        switch (type) {
            case Constants.TYPE_MO_LIAO_CALL_SUCCESS: {
                MoLiaoCallSuccessNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallSuccessNotify.class);
                mCallId = notify.getData().getCallId();
                mUser = notify.getData().getUser();
                setState(STATE_MATCHED);
                getEventBus().post(notify);
                break;
            }
            case Constants.TYPE_MO_LIAO_MQTT_MATCH_TIMEOUT:
                setState(STATE_IDLE);
                getEventBus().post(new Gson().fromJson(event.getMessage(), MoLiaoMQTTMatchTimeoutNotify.class));
                break;
        }
    }
}
