/*
 * Drives a two-user video call screen from the shared call repository. The constructor either
 * applies for a call to the other user or agrees to one already received. Each call state event
 * reruns updateDetail, which maps the repository's current detail onto the screen's LiveData and
 * leaves the room once the call is closed. Hanging up goes straight to the repository, and
 * refusals and timeouts only show a toast.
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
 * A video call between two users: the self user calls the other one (isCallOther) or answers the
 * other's call. The screen follows the call state of the repository and leaves when it closes.
 */
public class CallDirectVideoRoomViewModel extends CallVideoRoomViewModel {
    /**
     * Holds the apply or agree subscription, so onCleared can drop it if the screen goes before
     * the repository answers.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * @param fromType where the call started (1 chat, 2 recommendation); both call the same way
     */
    public CallDirectVideoRoomViewModel(@NonNull TUser user, boolean isCallOther, int fromType) {
        super(user);
        MoLiaoCallVideoRoomRepository repository = MoLiaoCallVideoRoomRepository.getInstance();
        if (isCallOther) {
            // Applies only when no call is in progress; in any other state the screen just follows
            // the call the repository already holds.
            if (repository.getState() == MoLiaoCallVideoRoomRepository.STATE_IDLE
                    || repository.getState() == MoLiaoCallVideoRoomRepository.STATE_CLOSED) {
                // Success is not handled here, because the screen changes only through
                // updateDetail; a failed apply toasts the error and closes the room.
                mDisposable.add(repository.apply(user, null).subscribe(Functions.emptyConsumer(), throwable -> {
                    toast(throwable);
                    leaveRoom();
                }));
            }
        } else if (repository.getState() == MoLiaoCallVideoRoomRepository.STATE_RECEIVED) {
            // Answering is possible only while the other user's call is still in the received
            // state; in any other state the constructor starts nothing.
            mDisposable.add(repository.agree().subscribe(Functions.emptyConsumer(), throwable -> {
                toast(throwable);
                leaveRoom();
            }));
        }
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
     * Reads the call state: calling and waiting show a tip, a counting call shows its time, a
     * closed call leaves the room.
     */
    @Override
    protected void updateDetail() {
        MoLiaoCallVideoRoomDetailBean detail = MoLiaoCallVideoRoomRepository.getInstance().getDetail();
        // A missing detail counts as idle, so detail is non-null in every case below that reads
        // it, such as the counting start time.
        int state = detail == null ? MoLiaoCallVideoRoomRepository.STATE_IDLE : detail.getState();
        boolean counting = state == MoLiaoCallVideoRoomRepository.STATE_COUNTING;
        isShowName.postDiffValue(!counting);
        isShowHangUp.postDiffValue(true);
        isShowSwitchCamera.postDiffValue(true);
        isShowQuiet.postDiffValue(counting);
        isQuietOn.postDiffValue(detail != null && detail.getIsQuietOn());
        isShowHideRemoteVideoUI.postDiffValue(counting);
        canDragFloating.postDiffValue(counting);
        floatingShape.postDiffValue(counting ? FLOATING_SHAPE_RECTANGLE : FLOATING_SHAPE_SQUARE);
        // Both backgrounds cover the video until the remote stream has decoded, and also while
        // there is no detail.
        isShowFullBg.postDiffValue(detail == null || !detail.getIsRemoteVideoDecoded());
        isShowFloatingBg.postDiffValue(detail == null || !detail.getIsRemoteVideoDecoded());
        switch (state) {
            case MoLiaoCallVideoRoomRepository.STATE_APPLYING:
                showTip(R.string.app_call_room_tip_calling);
                break;
            case MoLiaoCallVideoRoomRepository.STATE_RECEIVED:
            case MoLiaoCallVideoRoomRepository.STATE_JOINED:
                showTip(R.string.app_call_room_tip_connecting);
                break;
            case MoLiaoCallVideoRoomRepository.STATE_COUNTING:
                isShowTip.postDiffValue(false);
                isShowTime.postDiffValue(true);
                // Seeds the elapsed time only once, from the server clock. With server time
                // 1000120 and a start of 1000000 it shows 120; a start later than the server time
                // gives 0 rather than a negative count. Later events keep the running value.
                if (time.getDiffValue() == null) {
                    time.postDiffValue(Math.max(0, CommonRepository.getInstance().getServerTime() - detail.getCountStartTime()));
                }
                startTimeTimer();
                break;
            case MoLiaoCallVideoRoomRepository.STATE_CLOSED:
                // Stops the timer before leaving, so a closed call no longer counts up.
                stopTimeTimer();
                leaveRoom();
                break;
            default:
                break;
        }
    }

    private void showTip(int tipRes) {
        isShowTip.postDiffValue(true);
        tip.postDiffValue(Utils.getApp().getString(tipRes));
        isShowTime.postDiffValue(false);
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
