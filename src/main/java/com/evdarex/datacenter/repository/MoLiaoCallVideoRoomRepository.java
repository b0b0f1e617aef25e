package com.evdarex.datacenter.repository;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IVoiceSDK;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.MoLiaoCallOrderReceivedEvent;
import com.evdarex.datacenter.event.MoLiaoCallStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomOtherJoinedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVoiceRoomOtherJoinedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVoiceRoomStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoServerStateChangedEvent;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.Api;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomPornNotify;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCallTimeoutNotify;
import com.evdarex.datacenter.repository.beans.MoLiaoCallVideoRoomDetailBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video call and its room, over the call Api and the voice SDK. One call at a time:
 * <pre>
 * caller: IDLE -apply-> APPLYING -call success-> JOINED -count started-> COUNTING
 * callee: IDLE -order received-> RECEIVED -agree-> JOINED -count started-> COUNTING
 * matched: IDLE -join, agree-> JOINED -count started-> COUNTING
 * any state -hangup, refused, timeout, canceled, join failed, no money, room closed-> CLOSED
 * </pre>
 * A new call (voice or video) may start from IDLE or CLOSED. Every change posts
 * MoLiaoCallStateChangedEvent, MoLiaoServerStateChangedEvent (the order to answer) and the room's
 * MoLiaoCallVideoRoomStateChangedEvent or MoLiaoCallVoiceRoomStateChangedEvent with the new state;
 * the call notifies of the current call are posted on this repository's bus too. The state is
 * changed on the main thread only.
 */
public class MoLiaoCallVideoRoomRepository extends BaseRepository implements INotifyHandler, IVoiceSDK.CallVideoRoomListener {
    private static final String TAG = "MoLiaoCallVideoRoomRepo";
    private static volatile MoLiaoCallVideoRoomRepository sInstance;

    public static final int STATE_IDLE = 0;
    public static final int STATE_APPLYING = 1;
    public static final int STATE_RECEIVED = 2;
    public static final int STATE_JOINED = 3;
    public static final int STATE_COUNTING = 4;
    public static final int STATE_CLOSED = 5;

    /**
     * The side that pays the call (the consumer of the call notifies): the man of a call between a
     * man and a woman, else the caller.
     */
    public static final int ROLE_CALLER = 0;
    public static final int ROLE_CALLEE = 1;

    public static final int CALL_TYPE_VOICE = 1;
    public static final int CALL_TYPE_VIDEO = 2;

    private MoLiaoCallVideoRoomDetailBean mDetail;
    private MoLiaoCallOrderReceivedEvent mOrder;
    private boolean mJoined;

    private MoLiaoCallVideoRoomRepository() {
        VerifyRepository.getInstance().addNotifyHandler(this);
    }

    public static MoLiaoCallVideoRoomRepository getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoCallVideoRoomRepository.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoCallVideoRoomRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The current (or last) call, or null before the first one.
     */
    public MoLiaoCallVideoRoomDetailBean getDetail() {
        return mDetail;
    }

    public int getState() {
        return mDetail == null ? STATE_IDLE : mDetail.getState();
    }

    private boolean isFree() {
        int state = getState();
        return state == STATE_IDLE || state == STATE_CLOSED;
    }

    private boolean isCurrentCall(long callId) {
        return mDetail != null && mDetail.getCallId() == callId && mDetail.getState() != STATE_CLOSED;
    }

    /**
     * The order the self user is asked to answer, or null.
     */
    public MoLiaoCallOrderReceivedEvent getOrder() {
        return getState() == STATE_RECEIVED ? mOrder : null;
    }

    /**
     * Video-calls the user; price: the price agreed in the price sheet, or null.
     */
    public Single<Boolean> apply(TUser user, Integer price) {
        return apply(user, CALL_TYPE_VIDEO, price);
    }

    public Single<Boolean> apply(TUser user, int type, Integer price) {
        if (!isFree()) {
            return Single.error(new ApiException(1, Utils.getApp().getString(R.string.datacenter_call_busy)));
        }
        return Api.apply(user.getUserId(), type, price)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    onApplied(bean.getCallId(), user, type);
                    return true;
                });
    }

    /**
     * The self user has called the user (here or by another route, a recommended call): the call
     * waits for the other side's answer.
     */
    void onApplied(long callId, TUser user, int type) {
        newDetail(callId, user, ROLE_CALLER, type);
        setState(STATE_APPLYING);
    }

    /**
     * The callee answers the order of the current call and joins its room.
     */
    public Single<Boolean> agree() {
        if (getState() != STATE_RECEIVED) {
            return Single.error(new ApiException(1, Utils.getApp().getString(R.string.datacenter_call_no_order)));
        }
        long callId = mDetail.getCallId();
        return Api.agree(callId, mDetail.getUser().getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> join(callId));
    }

    /**
     * Ends the call whatever its state: cancels a call not answered yet, refuses an order, ends a
     * call going on. The call is closed even when the server can't be reached.
     */
    public Single<Boolean> hangup() {
        if (isFree()) {
            return Single.just(false);
        }
        long callId = mDetail.getCallId();
        Single<?> request;
        switch (mDetail.getState()) {
            case STATE_APPLYING:
                request = Api.cancel(callId);
                break;
            case STATE_RECEIVED:
                request = Api.refuse(callId);
                break;
            default:
                request = Api.end(callId);
                break;
        }
        return request
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> true)
                .doFinally(() -> close(callId));
    }

    /**
     * Joins the room of a call that the server made (a matched call) and answers it: the server
     * starts counting once both sides have. The self user calls. False while another call is going
     * on.
     */
    public boolean join(long callId, TUser user, int type) {
        if (!isFree()) {
            return false;
        }
        newDetail(callId, user, ROLE_CALLER, type);
        if (!join(callId)) {
            return false;
        }
        Api.agree(callId, user.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                }, throwable -> close(callId));
        return true;
    }

    /**
     * The room is named after the call. The count may have started before the room is joined
     * (the callee hears it before the answer of agree).
     */
    private boolean join(long callId) {
        if (!isCurrentCall(callId)) {
            return false;
        }
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        mJoined = isVoice() ? getVoiceSDK().joinCallVoiceRoom(String.valueOf(callId), self.getUserId(), this)
                : getVoiceSDK().joinCallVideoRoom(String.valueOf(callId), self.getUserId(), this);
        if (!mJoined) {
            close(callId);
            return false;
        }
        if (mDetail.getState() != STATE_COUNTING) {
            setState(STATE_JOINED);
        }
        return true;
    }

    private void newDetail(long callId, TUser user, int role, int type) {
        MoLiaoCallVideoRoomDetailBean detail = new MoLiaoCallVideoRoomDetailBean();
        detail.setCallId(callId);
        detail.setType(type);
        detail.setUser(user);
        int gender = SelfRepository.getInstance().getSelfUserInfoFromLocal().getGender();
        detail.setRole(gender == 1 && user.getGender() == 0 ? ROLE_CALLER : gender == 0 && user.getGender() == 1 ? ROLE_CALLEE : role);
        detail.setState(STATE_IDLE);
        mDetail = detail;
    }

    private void setState(int state) {
        mDetail.setState(state);
        getEventBus().post(new MoLiaoCallStateChangedEvent(state));
        getEventBus().post(isVoice() ? new MoLiaoCallVoiceRoomStateChangedEvent(state) : new MoLiaoCallVideoRoomStateChangedEvent(state));
        getEventBus().post(new MoLiaoServerStateChangedEvent(state));
    }

    private boolean isVoice() {
        return mDetail.getType() == CALL_TYPE_VOICE;
    }

    /**
     * Leaves the room of the call and closes it; a closed or other call is left alone.
     */
    private void close(long callId) {
        if (!isCurrentCall(callId)) {
            return;
        }
        if (mJoined) {
            mJoined = false;
            getVoiceSDK().leaveCallVideoRoom();
        }
        setState(STATE_CLOSED);
    }

    private IVoiceSDK getVoiceSDK() {
        return DataCenter.getInstance().getVoiceSDK();
    }

    public void setCallVideoRoomView(Activity activity, ViewGroup smallContainer, ViewGroup fullContainer, ViewOutlineProvider outlineProvider) {
        getVoiceSDK().setCallVideoRoomView(activity, smallContainer, fullContainer, outlineProvider);
    }

    public void clearCallVideoRoomView() {
        getVoiceSDK().clearCallVideoRoomView();
    }

    public void startPreview() {
        getVoiceSDK().startPreview();
    }

    public void stopPreview() {
        getVoiceSDK().stopPreview();
    }

    /**
     * Swaps the local and the remote video between the full and the small container.
     */
    public Single<Boolean> switchCallVideoRoomView() {
        return Single.fromCallable(() -> {
            getVoiceSDK().switchCallVideoRoomView();
            if (mDetail != null) {
                mDetail.setIsLocalVideoFull(!mDetail.getIsLocalVideoFull());
            }
            return true;
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public Single<Boolean> showRemoteVideo() {
        return setRemoteVideoHidden(false);
    }

    public Single<Boolean> hideRemoteVideo() {
        return setRemoteVideoHidden(true);
    }

    private Single<Boolean> setRemoteVideoHidden(boolean hidden) {
        return Single.fromCallable(() -> {
            getVoiceSDK().muteRemoteVideo(hidden);
            if (mDetail != null) {
                mDetail.setIsRemoteVideoHidden(hidden);
            }
            return true;
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public Single<Boolean> openMic() {
        return setQuiet(false);
    }

    public Single<Boolean> closeMic() {
        return setQuiet(true);
    }

    private Single<Boolean> setQuiet(boolean quiet) {
        return Single.fromCallable(() -> {
            getVoiceSDK().muteLocalAudio(quiet);
            if (mDetail != null) {
                mDetail.setIsQuietOn(quiet);
            }
            return true;
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public Single<Boolean> switchCamera() {
        return Single.fromCallable(() -> {
            getVoiceSDK().switchCamera();
            return true;
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    // The voice SDK calls these on its own thread.

    @Override
    public void onOtherJoined(long userId) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (mDetail != null && mDetail.getUser().getUserId() == userId && !isFree()) {
                mDetail.setIsOtherJoined(true);
                getEventBus().post(isVoice() ? new MoLiaoCallVoiceRoomOtherJoinedEvent() : new MoLiaoCallVideoRoomOtherJoinedEvent());
            }
        });
    }

    @Override
    public void onOtherLeft(long userId) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (mDetail != null && mDetail.getUser().getUserId() == userId && !isFree()) {
                mDetail.setIsOtherJoined(false);
                getEventBus().post(isVoice() ? new MoLiaoCallVoiceRoomStateChangedEvent(mDetail.getState())
                        : new MoLiaoCallVideoRoomStateChangedEvent(mDetail.getState()));
            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(long userId) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (mDetail != null && mDetail.getUser().getUserId() == userId && !isFree()) {
                mDetail.setIsRemoteVideoDecoded(true);
                getEventBus().post(new MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent());
            }
        });
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        switch (type) {
            case Constants.TYPE_MO_LIAO_CALL_ORDER_RECEIVED:
                onOrderReceived(event);
                break;
            case Constants.TYPE_MO_LIAO_CALL_SUCCESS: {
                MoLiaoCallSuccessNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallSuccessNotify.class);
                long callId = notify.getData().getCallId();
                if (isCurrentCall(callId)) {
                    getEventBus().post(notify);
                    if (mDetail.getState() == STATE_APPLYING) {
                        join(callId);
                    }
                }
                break;
            }
            case Constants.TYPE_MO_LIAO_CALL_COUNT_STARTED: {
                MoLiaoCallCountStartedNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallCountStartedNotify.class);
                if (isCurrentCall(notify.getData().getCallId()) && mDetail.getState() != STATE_COUNTING) {
                    mDetail.setCountStartTime(notify.getTime());
                    setState(STATE_COUNTING);
                    getEventBus().post(notify);
                }
                break;
            }
            case Constants.TYPE_MO_LIAO_CALL_CONSUMER_WILL_NOT_ENOUGH_MONEY: {
                MoLiaoCallConsumerWillNotEnoughMoneyNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallConsumerWillNotEnoughMoneyNotify.class);
                if (isCurrentCall(notify.getData().getCallId())) {
                    getEventBus().post(notify);
                }
                break;
            }
            case Constants.TYPE_MO_LIAO_CALL_ROOM_PORN: {
                MoLiaoCallRoomPornNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallRoomPornNotify.class);
                long callId = notify.getData().getCallId();
                if (isCurrentCall(callId)) {
                    getEventBus().post(notify);
                    if (Boolean.TRUE.equals(notify.getData().getKill())) {
                        close(callId);
                    }
                }
                break;
            }
            case Constants.TYPE_MO_LIAO_CALL_REFUSED: {
                MoLiaoCallRefusedNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallRefusedNotify.class);
                closeByNotify(notify, notify.getData().getCallId());
                break;
            }
            case Constants.TYPE_MO_LIAO_MQTT_CALL_TIMEOUT: {
                MoLiaoMQTTCallTimeoutNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTCallTimeoutNotify.class);
                closeByNotify(notify, notify.getData().getCallId());
                break;
            }
            case Constants.TYPE_MO_LIAO_MQTT_CALL_CANCELED:
                // The caller gave up: the order the self user was asked to answer is gone.
                closeByNotify(null, getCallId(event));
                break;
            case Constants.TYPE_MO_LIAO_CALL_ROOM_CLOSED: {
                MoLiaoCallRoomClosedNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallRoomClosedNotify.class);
                closeByNotify(notify, notify.getData().getCallId());
                break;
            }
            case Constants.TYPE_MO_LIAO_CALL_OTHER_JOIN_ROOM_FAILED: {
                MoLiaoCallOtherJoinRoomFailedNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallOtherJoinRoomFailedNotify.class);
                closeByNotify(notify, notify.getData().getCallId());
                break;
            }
            case Constants.TYPE_MO_LIAO_CALL_CONSUMER_NOT_ENOUGH_MONEY: {
                MoLiaoCallConsumerNotEnoughMoneyNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallConsumerNotEnoughMoneyNotify.class);
                closeByNotify(notify, notify.getData().getCallId());
                break;
            }
            case Constants.TYPE_MO_LIAO_CALL_OTHER_CLOSE_ROOM: {
                MoLiaoCallOtherCloseRoomNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallOtherCloseRoomNotify.class);
                closeByNotify(notify, notify.getData().getCallId());
                break;
            }
            case Constants.TYPE_MO_LIAO_CALL_ROOM_ADMIN_CLOSE: {
                MoLiaoCallRoomAdminCloseNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoCallRoomAdminCloseNotify.class);
                closeByNotify(notify, notify.getData().getCallId());
                break;
            }
        }
    }

    /**
     * Posts the notify (when given) and closes the call it is about.
     */
    private void closeByNotify(Object notify, long callId) {
        if (!isCurrentCall(callId)) {
            return;
        }
        if (notify != null) {
            getEventBus().post(notify);
        }
        close(callId);
    }

    private long getCallId(MQTTEvent event) {
        try {
            return new JSONObject(event.getMessage()).getJSONObject("data").getLong("callId");
        } catch (JSONException e) {
            Log.e(TAG, "getCallId exception", e);
            return -1;
        }
    }

    /**
     * An order (voice or video) that comes while a call is going on is left to the server's
     * timeout.
     */
    private void onOrderReceived(MQTTEvent event) {
        MoLiaoCallOrderReceivedEvent order;
        try {
            order = new Gson().fromJson(new JSONObject(event.getMessage()).getJSONObject("data").toString(), MoLiaoCallOrderReceivedEvent.class);
        } catch (JSONException e) {
            Log.e(TAG, "onOrderReceived exception", e);
            return;
        }
        if (!isFree()) {
            return;
        }
        mOrder = order;
        newDetail(order.getCallId(), order.getUser(), ROLE_CALLEE, order.getType());
        setState(STATE_RECEIVED);
        getEventBus().post(order);
    }
}
