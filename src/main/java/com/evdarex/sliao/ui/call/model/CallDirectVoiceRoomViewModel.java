package com.evdarex.sliao.ui.call.model;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoCallStateChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.Api;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCallTimeoutNotify;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A voice call between two users. When the self user calls (isCallOther) the call is applied for
 * here and waits for the answer; hang up cancels a call not answered yet and ends one going on.
 * A refusal or a timeout closes the room.
 */
public class CallDirectVoiceRoomViewModel extends CallVoiceRoomViewModel {
    private static final int CALL_TYPE_VOICE = 1;

    private final CompositeDisposable mDisposable = new CompositeDisposable();
    protected Long mCallId;
    private boolean mCounting;

    public CallDirectVoiceRoomViewModel(@NonNull TUser user, boolean isCallOther) {
        super(user);
        if (isCallOther) {
            mDisposable.add(Api.apply(user.getUserId(), CALL_TYPE_VOICE, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bean -> {
                        mCallId = bean.getCallId();
                        updateDetail();
                    }, throwable -> {
                        toast(throwable);
                        leaveRoom();
                    }));
        }
        updateDetail();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mDisposable.dispose();
    }

    @Override
    public Single<Boolean> hangup() {
        if (mCallId == null) {
            leaveRoom();
            return Single.just(false);
        }
        Single<?> request = mCounting ? Api.end(mCallId) : Api.cancel(mCallId);
        return request.observeOn(AndroidSchedulers.mainThread())
                .map(result -> true)
                .doFinally(this::leaveRoom);
    }

    @Override
    protected void updateDetail() {
        isShowQuiet.postDiffValue(mCounting);
        isShowSpeaker.postDiffValue(mCounting);
        isShowTip.postDiffValue(!mCounting);
        isShowTime.postDiffValue(mCounting);
        if (!mCounting) {
            tip.postDiffValue(Utils.getApp().getString(R.string.app_call_room_tip_calling));
        }
    }

    @Override
    public void onMoLiaoCallCountStarted(MoLiaoCallCountStartedNotify notify) {
        mCounting = true;
        updateDetail();
        startTimeTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent event) {
        updateDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRefused(MoLiaoCallRefusedNotify notify) {
        toast(Utils.getApp().getString(R.string.app_call_room_refused));
        leaveRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTCallTimeout(MoLiaoMQTTCallTimeoutNotify notify) {
        toast(Utils.getApp().getString(R.string.app_call_room_timeout));
        leaveRoom();
    }
}
