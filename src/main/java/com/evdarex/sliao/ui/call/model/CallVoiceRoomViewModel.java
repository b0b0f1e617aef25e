/*
 * Keeps the screen state of a voice call as live data that a subclass fills through updateDetail,
 * startTimeTimer and the protected fields. The constructor sets the other user's avatar,
 * background and name and registers on the call repository's event bus. onCleared unregisters it
 * and stops the timer, so the handlers below only run while the view model lives. Room-state,
 * other-joined and count-started events all go to updateDetail. The low-balance warning goes out
 * as a one-shot event, and join failure, lack of money or the other side closing each toast and
 * then call leaveRoom.
 */
package com.evdarex.sliao.ui.call.model;

import android.os.CountDownTimer;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoCallVoiceRoomOtherJoinedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVoiceRoomStateChangedEvent;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;
import com.evdarex.uikit.lifecycle.SingleLiveEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;

/**
 * Base view model of a voice call room: the other user (avatar, blurred background, name), a tip
 * or the call time, the quiet and speaker switches, hang up, and the low-balance warning. The call
 * goes on in MoLiaoCallVideoRoomRepository, whose events refresh the screen through updateDetail.
 */
public abstract class CallVoiceRoomViewModel extends CallRoomViewModel {
    private DiffMutableLiveData<String> avatar;
    private DiffMutableLiveData<String> background;
    private DiffMutableLiveData<String> name;
    protected DiffMutableLiveData<Boolean> isShowTip;
    protected DiffMutableLiveData<String> tip;
    protected DiffMutableLiveData<Boolean> isShowTime;
    protected DiffMutableLiveData<Long> time;
    protected DiffMutableLiveData<Boolean> isShowQuiet;
    private DiffMutableLiveData<Boolean> isQuietOn;
    protected DiffMutableLiveData<Boolean> isShowHangUp;
    protected DiffMutableLiveData<Boolean> isShowSpeaker;
    private DiffMutableLiveData<Boolean> isSpeakerOn;
    private SingleLiveEvent<Void> willNotEnoughMoney;
    /**
     * Set only between startTimeTimer and stopTimeTimer; null when no count is running.
     */
    private CountDownTimer mTimeTimer;

    public CallVoiceRoomViewModel(@NonNull TUser user) {
        super(user);
        // The live data must already exist here, so initProperties has to have run during
        // super(user). The fields have no initializers, so anything assigned to them in the super
        // constructor is not reset afterwards.
        avatar.postDiffValue(user.getPortrait());
        // The background gets the same portrait url as the avatar.
        background.postDiffValue(user.getPortrait());
        name.postDiffValue(user.getShowName());
        // The @Subscribe methods below only receive events between this call and the unregister in
        // onCleared.
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().register(this);
    }

    @Override
    @CallSuper
    protected void initProperties() {
        // Subclasses overriding this must call super, or these live data stay null. Quiet and
        // speaker start off and hang up starts shown; the others hold null until posted, so
        // readers must accept null.
        super.initProperties();
        avatar = new DiffMutableLiveData<>();
        background = new DiffMutableLiveData<>();
        name = new DiffMutableLiveData<>();
        isShowTip = new DiffMutableLiveData<>();
        tip = new DiffMutableLiveData<>();
        isShowTime = new DiffMutableLiveData<>();
        time = new DiffMutableLiveData<>();
        isShowQuiet = new DiffMutableLiveData<>();
        isQuietOn = new DiffMutableLiveData<>(false);
        isShowHangUp = new DiffMutableLiveData<>(true);
        isShowSpeaker = new DiffMutableLiveData<>();
        isSpeakerOn = new DiffMutableLiveData<>(false);
        willNotEnoughMoney = new SingleLiveEvent<>();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Without this the bus would keep a reference and go on calling updateDetail after the
        // view model is cleared.
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().unregister(this);
        // Stops the count so it does not keep posting into a cleared view model.
        stopTimeTimer();
    }

    public DiffMutableLiveData<String> getAvatar() {
        return avatar;
    }

    public DiffMutableLiveData<String> getBackground() {
        return background;
    }

    public DiffMutableLiveData<String> getName() {
        return name;
    }

    public DiffMutableLiveData<Boolean> getIsShowTip() {
        return isShowTip;
    }

    public DiffMutableLiveData<String> getTip() {
        return tip;
    }

    public DiffMutableLiveData<Boolean> getIsShowTime() {
        return isShowTime;
    }

    public DiffMutableLiveData<Long> getTime() {
        return time;
    }

    public DiffMutableLiveData<Boolean> getIsShowQuiet() {
        return isShowQuiet;
    }

    public DiffMutableLiveData<Boolean> getIsQuietOn() {
        return isQuietOn;
    }

    public DiffMutableLiveData<Boolean> getIsShowHangUp() {
        return isShowHangUp;
    }

    public DiffMutableLiveData<Boolean> getIsShowSpeaker() {
        return isShowSpeaker;
    }

    public DiffMutableLiveData<Boolean> getIsSpeakerOn() {
        return isSpeakerOn;
    }

    public SingleLiveEvent<Void> getWillNotEnoughMoney() {
        return willNotEnoughMoney;
    }

    public void switchQuiet() {
        // quiet is the wanted new state: a null or false flag means the mic is open now, so the
        // next state is quiet.
        boolean quiet = !Boolean.TRUE.equals(isQuietOn.getDiffValue());
        // Closing the mic turns quiet on and opening it turns quiet off. The flag is posted only
        // after the repository reports success; on error a toast shows and the flag keeps its old
        // value.
        MoLiaoCallVideoRoomRepository repository = MoLiaoCallVideoRoomRepository.getInstance();
        (quiet ? repository.closeMic() : repository.openMic()).subscribe(ok -> isQuietOn.postDiffValue(quiet), this::toast);
    }

    public void switchSpeaker() {
        // Only flips the flag, with null counting as off; nothing in this class acts on it
        // further.
        isSpeakerOn.postDiffValue(!Boolean.TRUE.equals(isSpeakerOn.getDiffValue()));
    }

    /**
     * Ends the call; the room is left once it is over.
     */
    public abstract Single<Boolean> hangup();

    /**
     * Refreshes the exposed state from the call the subclass keeps.
     */
    protected abstract void updateDetail();

    /**
     * Counts the call time up from the time shown so far, once a second.
     */
    protected void startTimeTimer() {
        // Stopping first keeps at most one timer, so a second start cannot count twice.
        stopTimeTimer();
        // A null time counts from 0. A value already shown is kept, so a restart goes on from
        // there instead of resetting.
        final long startTime = time.getDiffValue() != null ? time.getDiffValue() : 0;
        mTimeTimer = new CountDownTimer(Long.MAX_VALUE, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed milliseconds are Long.MAX_VALUE minus millisUntilFinished, added to
                // startTime. For example, startTime 5000 with millisUntilFinished of
                // Long.MAX_VALUE - 3000 posts 8000.
                time.postDiffValue(startTime + (Long.MAX_VALUE - millisUntilFinished));
            }

            @Override
            public void onFinish() {
            }
        };
        mTimeTimer.start();
    }

    protected void stopTimeTimer() {
        // Does nothing when no timer exists, so onCleared and startTimeTimer can both call it.
        if (mTimeTimer != null) {
            mTimeTimer.cancel();
            mTimeTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVoiceRoomStateChanged(MoLiaoCallVoiceRoomStateChangedEvent event) {
        // The event's content is not read; the subclass re-reads the whole call state.
        updateDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVoiceRoomOtherJoined(MoLiaoCallVoiceRoomOtherJoinedEvent event) {
        updateDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallCountStarted(MoLiaoCallCountStartedNotify notify) {
        // The count start only refreshes the state; no timer is started here.
        updateDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerWillNotEnoughMoney(MoLiaoCallConsumerWillNotEnoughMoneyNotify notify) {
        // Void carries no payload, so null is posted; the call itself goes on and only the warning
        // is raised.
        willNotEnoughMoney.postValue(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherJoinRoomFailed(MoLiaoCallOtherJoinRoomFailedNotify notify) {
        // Each of the three ending notifies shows its own message first and then leaves the room.
        toast(Utils.getApp().getString(R.string.app_call_room_other_join_room_failed));
        leaveRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerNotEnoughMoney(MoLiaoCallConsumerNotEnoughMoneyNotify notify) {
        toast(Utils.getApp().getString(R.string.app_call_room_not_enough_money));
        leaveRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoom(MoLiaoCallOtherCloseRoomNotify notify) {
        toast(Utils.getApp().getString(R.string.app_call_room_other_close_room));
        leaveRoom();
    }
}
