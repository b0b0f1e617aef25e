package com.evdarex.datacenter.repository;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.MoLiaoRecommendCallOrderReceivedEvent;
import com.evdarex.datacenter.event.MoLiaoRecommendVideoCallStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoServerStateChangedEvent;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.Api;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendVideoCallNotify;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recommended video call: the server offers a user to call (an order). The order waits
 * (STATE_ORDER) until the self user applies for it, refuses it or it expires (STATE_NONE); the
 * applied call goes on in MoLiaoCallVideoRoomRepository. The user of a recommended call gets
 * MoLiaoRecommendCallOrderReceivedEvent while the other side is offered the call; it is kept to wait
 * on (getReceivedOrder) until cleared, each change posting MoLiaoServerStateChangedEvent. The
 * state is changed on the main thread only.
 */
public class MoLiaoRecommendVideoCallRepository extends BaseRepository implements INotifyHandler {
    private static final String TAG = "MoLiaoRecommendVideoCall";
    private static volatile MoLiaoRecommendVideoCallRepository sInstance;

    public static final int STATE_NONE = 0;
    public static final int STATE_ORDER = 1;

    private MoLiaoMQTTRecommendVideoCallNotify.Data mOrder;
    private Disposable mExpireDisposable;
    private MoLiaoRecommendCallOrderReceivedEvent mReceivedOrder;

    private MoLiaoRecommendVideoCallRepository() {
        VerifyRepository.getInstance().addNotifyHandler(this);
    }

    public static MoLiaoRecommendVideoCallRepository getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoRecommendVideoCallRepository.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoRecommendVideoCallRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The order waiting for an answer, or null.
     */
    public MoLiaoMQTTRecommendVideoCallNotify.Data getOrder() {
        return mOrder;
    }

    /**
     * The recommended call the self user waits on, or null.
     */
    public MoLiaoRecommendCallOrderReceivedEvent getReceivedOrder() {
        return mReceivedOrder;
    }

    public void clearReceivedOrder() {
        setReceivedOrder(null);
    }

    private void setReceivedOrder(MoLiaoRecommendCallOrderReceivedEvent order) {
        mReceivedOrder = order;
        getEventBus().post(new MoLiaoServerStateChangedEvent(order == null ? STATE_NONE : STATE_ORDER));
        if (order != null) {
            getEventBus().post(order);
        }
    }

    /**
     * Calls the user of the order; the call room waits for the answer.
     */
    public Single<Boolean> applyRecommend(long notifyId) {
        MoLiaoMQTTRecommendVideoCallNotify.Data order = mOrder;
        if (order == null || order.getNotifyId() != notifyId) {
            return Single.error(new ApiException(1, Utils.getApp().getString(R.string.datacenter_recommend_call_expired)));
        }
        return Api.applyVideo(notifyId, order.getUser().getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    clearOrder(notifyId);
                    MoLiaoCallVideoRoomRepository.getInstance().onApplied(bean.getCallId(), order.getUser(), MoLiaoCallVideoRoomRepository.CALL_TYPE_VIDEO);
                    return true;
                });
    }

    public Single<Boolean> refuse(long notifyId) {
        return Api.cancelVideo(notifyId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(optional -> {
                    clearOrder(notifyId);
                    return true;
                });
    }

    private void setOrder(MoLiaoMQTTRecommendVideoCallNotify.Data order) {
        if (mExpireDisposable != null) {
            mExpireDisposable.dispose();
        }
        mOrder = order;
        long delay = Math.max(0, order.getEndTime() - CommonRepository.getInstance().getServerTime());
        mExpireDisposable = Single.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> clearOrder(order.getNotifyId()));
        getEventBus().post(new MoLiaoRecommendVideoCallStateChangedEvent(STATE_ORDER));
    }

    private void clearOrder(long notifyId) {
        if (mOrder == null || mOrder.getNotifyId() != notifyId) {
            return;
        }
        mExpireDisposable.dispose();
        mOrder = null;
        getEventBus().post(new MoLiaoRecommendVideoCallStateChangedEvent(STATE_NONE));
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        switch (type) {
            case Constants.TYPE_MO_LIAO_MQTT_RECOMMEND_VIDEO_CALL:
                setOrder(new Gson().fromJson(event.getMessage(), MoLiaoMQTTRecommendVideoCallNotify.class).getData());
                break;
            case Constants.TYPE_MO_LIAO_MQTT_RECOMMEND_CALL_ORDER_RECEIVED:
                try {
                    String data = new JSONObject(event.getMessage()).getJSONObject("data").toString();
                    setReceivedOrder(new Gson().fromJson(data, MoLiaoRecommendCallOrderReceivedEvent.class));
                } catch (JSONException e) {
                    Log.e(TAG, "handleNotify exception", e);
                }
                break;
        }
    }
}
