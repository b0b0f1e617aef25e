/*
 * Drives a two-user voice call screen from the same call repository as video calls, applying with
 * the voice call type. The constructor applies or agrees and then draws the current state once.
 * Each call state event redraws it through updateDetail, which leaves the room when the call
 * closes. Refusals and timeouts only toast.
 */
package com.evdarex.sliao.ui.call.model;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoCallStateChangedEvent;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCallTimeoutNotify;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoCallVideoRoomDetailBean;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

/**
 * A voice call between two users: the self user calls the other one (isCallOther; applied for here
 * unless the chat already did) or answers the other's order. The screen follows the call state of
 * the repository and leaves when it closes.
 */
public class CallDirectVoiceRoomViewModel extends CallVoiceRoomViewModel {
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    public CallDirectVoiceRoomViewModel(@NonNull TUser user, boolean isCallOther) {
        super(user);
        MoLiaoCallVideoRoomRepository repository = MoLiaoCallVideoRoomRepository.getInstance();
        // The state is read once, so both checks below see the same value: apply starts only from
        // idle or closed, and agree only from received.
        int state = repository.getState();
        if (isCallOther) {
            if (state == MoLiaoCallVideoRoomRepository.STATE_IDLE || state == MoLiaoCallVideoRoomRepository.STATE_CLOSED) {
                mDisposable.add(repository.apply(user, MoLiaoCallVideoRoomRepository.CALL_TYPE_VOICE, null)
                        .subscribe(Functions.emptyConsumer(), this::fail));
            }
        } else if (state == MoLiaoCallVideoRoomRepository.STATE_RECEIVED) {
            mDisposable.add(repository.agree().subscribe(Functions.emptyConsumer(), this::fail));
        }
        // Draws the state at once, so the screen shows a tip before the first state change event
        // arrives.
        updateDetail();
    }

    /**
     * Shared error handler of apply and agree: a failed request toasts the error and closes the
     * room.
     */
    private void fail(Throwable throwable) {
        toast(throwable);
        leaveRoom();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mDisposable.dispose();
    }

    @Override
    public Single<Boolean> hangup() {
        return MoLiaoCallVideoRoomRepository.getInstance().hangup();
    }

    /**
     * Calling and connecting show a tip, a counting call shows its time, a closed call leaves.
     */
    @Override
    protected void updateDetail() {
        MoLiaoCallVideoRoomDetailBean detail = MoLiaoCallVideoRoomRepository.getInstance().getDetail();
        int state = detail == null ? MoLiaoCallVideoRoomRepository.STATE_IDLE : detail.getState();
        boolean counting = state == MoLiaoCallVideoRoomRepository.STATE_COUNTING;
        isShowQuiet.postDiffValue(counting);
        isShowSpeaker.postDiffValue(counting);
        // Tip and time exclude each other: the tip shows in every state but counting, so each
        // non-counting case below only has to set the tip's text.
        isShowTip.postDiffValue(!counting);
        isShowTime.postDiffValue(counting);
        switch (state) {
            case MoLiaoCallVideoRoomRepository.STATE_RECEIVED:
            case MoLiaoCallVideoRoomRepository.STATE_JOINED:
                tip.postDiffValue(Utils.getApp().getString(R.string.app_call_room_tip_connecting));
                break;
            case MoLiaoCallVideoRoomRepository.STATE_COUNTING:
                // Seeds the elapsed time from the server clock only when none is held yet, clamped
                // at zero. Detail is non-null here, because a null detail maps to idle.
                if (time.getDiffValue() == null) {
                    time.postDiffValue(Math.max(0, CommonRepository.getInstance().getServerTime() - detail.getCountStartTime()));
                }
                startTimeTimer();
                break;
            case MoLiaoCallVideoRoomRepository.STATE_CLOSED:
                // The timer stops before the room is left, so a closed call no longer counts up.
                stopTimeTimer();
                leaveRoom();
                break;
            default:
                // Idle, applying and any other unlisted state all show the calling tip.
                tip.postDiffValue(Utils.getApp().getString(R.string.app_call_room_tip_calling));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent event) {
        updateDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRefused(MoLiaoCallRefusedNotify notify) {
        toast(Utils.getApp().getString(R.string.app_call_room_refused));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTCallTimeout(MoLiaoMQTTCallTimeoutNotify notify) {
        toast(Utils.getApp().getString(R.string.app_call_room_timeout));
    }
}
