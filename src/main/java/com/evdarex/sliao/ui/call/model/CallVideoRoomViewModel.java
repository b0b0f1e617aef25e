/*
 * Abstract view model for a video call screen. It publishes LiveData fields for the UI to observe,
 * and passes user actions (hide or show remote video, swap views, mute, switch camera) to the
 * MoLiaoCallVideoRoomRepository singleton as Rx Singles; on success it calls the subclass's
 * updateDetail to refresh state. It subscribes to the repository's event bus in the constructor
 * and unsubscribes in onCleared. Bus events either refresh detail or show toasts, and a
 * content-moderation notice can mask the remote video and schedule when to unmask it. A
 * CountDownTimer increments the call-time counter.
 */
package com.evdarex.sliao.ui.call.model;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomOtherJoinedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomStateChangedEvent;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomPornNotify;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoCallVideoRoomDetailBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;
import com.evdarex.uikit.lifecycle.SingleLiveEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CallVideoRoomViewModel extends CallRoomViewModel {
    /**
     * Holds every subscription started here, so onCleared can dispose them all and stop late
     * callbacks from touching a cleared model.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    //头像
    private DiffMutableLiveData<String> avatar;
    //是否显示名字
    protected DiffMutableLiveData<Boolean> isShowName;
    //名字
    private DiffMutableLiveData<String> name;
    //是否显示提示
    protected DiffMutableLiveData<Boolean> isShowTip;
    //提示
    protected DiffMutableLiveData<String> tip;
    //是否显示时间
    protected DiffMutableLiveData<Boolean> isShowTime;
    //时间
    protected DiffMutableLiveData<Long> time;
    protected DiffMutableLiveData<Boolean> isShowQuiet;
    //是否开始静音
    protected DiffMutableLiveData<Boolean> isQuietOn;
    //是否显示挂断
    protected DiffMutableLiveData<Boolean> isShowHangUp;
    //是否显示切换摄像头
    protected DiffMutableLiveData<Boolean> isShowSwitchCamera;
    //余额不够
    private SingleLiveEvent<Void> willNotEnoughMoney;
    protected DiffMutableLiveData<Boolean> canDragFloating;

    /**
     * Limits floatingShape to the two constants below; with SOURCE retention this is only a lint
     * and compile-time check.
     */
    @IntDef({
            FLOATING_SHAPE_SQUARE,
            FLOATING_SHAPE_RECTANGLE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FloatingShape {
    }

    public static final int FLOATING_SHAPE_SQUARE
            = 0;

    public static final int FLOATING_SHAPE_RECTANGLE
            = 1;

    /**
     * Holds one of the FloatingShape constants; no code here writes it, so subclasses set it.
     */
    protected DiffMutableLiveData<Integer> floatingShape;

    /**
     * Created with false, so the unboxing in switchRemoteViewVisibility never meets null on its
     * first call.
     */
    private DiffMutableLiveData<Boolean> isRemoteVideoHidden;
    protected DiffMutableLiveData<Boolean> isShowHideRemoteVideoUI;
    /**
     * This flag and isShowFloatingBg are always set together: true by masking and false by
     * endMasking.
     */
    protected DiffMutableLiveData<Boolean> isShowFullBg;
    protected DiffMutableLiveData<Boolean> isShowFloatingBg;

    /**
     * The running elapsed-time timer, or null when stopped; only startTimeTimer and stopTimeTimer
     * change it.
     */
    private CountDownTimer mTimeTimer;
    /**
     * Elapsed time captured when the timer starts; each tick adds its own elapsed milliseconds to
     * this base.
     */
    private long mStartTime;

    public CallVideoRoomViewModel(@NonNull TUser user) {
        super(user);
        // avatar and name are used right after super(user), so initProperties must already have
        // created them during the superclass constructor, or these calls fail with
        // NullPointerException.
        this.avatar.postDiffValue(user.getPortrait());
        this.name.postDiffValue(user.getShowName());
        // updateDetail is abstract, so the subclass override runs here before the subclass's own
        // field initializers have run.
        updateDetail();
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().register(this);

    }

    /**
     * Marked CallSuper because subclasses that add fields must still let this method create every
     * field the getters return.
     */
    @Override
    @CallSuper
    protected void initProperties() {
        super.initProperties();
        avatar = new DiffMutableLiveData<>();
        isShowName = new DiffMutableLiveData<>();
        name = new DiffMutableLiveData<>();
        isShowTip = new DiffMutableLiveData<>();
        tip = new DiffMutableLiveData<>();
        isShowTime = new DiffMutableLiveData<>();
        time = new DiffMutableLiveData<>();
        isShowQuiet = new DiffMutableLiveData<>();
        isQuietOn = new DiffMutableLiveData<>();
        isShowHangUp = new DiffMutableLiveData<>();
        isShowSwitchCamera = new DiffMutableLiveData<>();
        willNotEnoughMoney = new SingleLiveEvent<>();
        canDragFloating = new DiffMutableLiveData<>();
        floatingShape = new DiffMutableLiveData<>();
        isRemoteVideoHidden = new DiffMutableLiveData<>(false);
        isShowHideRemoteVideoUI = new DiffMutableLiveData<>();
        isShowFullBg = new DiffMutableLiveData<>();
        isShowFloatingBg = new DiffMutableLiveData<>();
    }

    /**
     * Gives the old and new containers and the outline provider to the repository, then starts the
     * camera preview; the view is attached before preview starts.
     */
    public void setupView(@NonNull Activity newActivity,
                          @NonNull ViewGroup oldContainer,
                          @NonNull ViewGroup newContainer,
                          @NonNull ViewOutlineProvider viewOutlineProvider) {

        MoLiaoCallVideoRoomRepository.getInstance().setCallVideoRoomView(newActivity, oldContainer, newContainer, viewOutlineProvider);
        MoLiaoCallVideoRoomRepository.getInstance().startPreview();
    }

    public void clearView() {
        MoLiaoCallVideoRoomRepository.getInstance().clearCallVideoRoomView();
    }

    /**
     * Undoes the constructor and the setup: stops the timer, disposes pending Rx work, stops
     * preview, and unregisters so the bus stops delivering to this cleared model.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        stopTimeTimer();
        mDisposable.dispose();
        MoLiaoCallVideoRoomRepository.getInstance().stopPreview();
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().unregister(this);
    }

    public DiffMutableLiveData<String> getAvatar() {
        return avatar;
    }

    public DiffMutableLiveData<Boolean> getIsShowName() {
        return isShowName;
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

    public DiffMutableLiveData<Boolean> getIsShowSwitchCamera() {
        return isShowSwitchCamera;
    }

    public SingleLiveEvent<Void> getWillNotEnoughMoney() {
        return willNotEnoughMoney;
    }

    public DiffMutableLiveData<Boolean> getCanDragFloating() {
        return canDragFloating;
    }

    public DiffMutableLiveData<Integer> getFloatingShape() {
        return floatingShape;
    }

    public DiffMutableLiveData<Boolean> getIsRemoteVideoHidden() {
        return isRemoteVideoHidden;
    }

    public DiffMutableLiveData<Boolean> getIsShowHideRemoteVideoUI() {
        return isShowHideRemoteVideoUI;
    }

    public DiffMutableLiveData<Boolean> getIsShowFullBg() {
        return isShowFullBg;
    }


    public DiffMutableLiveData<Boolean> getIsShowFloatingBg() {
        return isShowFloatingBg;
    }

    /**
     * Picks the action from the current hidden flag. The flag flips only after the repository call
     * succeeds; on error a toast shows and the flag is unchanged.
     */
    public void switchRemoteViewVisibility() {
        if (this.isRemoteVideoHidden.getDiffValue()) {
            mDisposable.add(MoLiaoCallVideoRoomRepository.getInstance().showRemoteVideo()
                    .subscribe(aBoolean -> {
                        this.isRemoteVideoHidden.postDiffValue(false);
                        updateDetail();
                    }, throwable -> toast(throwable)));
        } else {
            mDisposable.add(MoLiaoCallVideoRoomRepository.getInstance().hideRemoteVideo()
                    .subscribe(aBoolean -> {
                        this.isRemoteVideoHidden.postDiffValue(true);
                        updateDetail();
                    }, throwable -> toast(throwable)));
        }
    }

    public void switchVideoView() {
        mDisposable.add(MoLiaoCallVideoRoomRepository.getInstance().switchCallVideoRoomView()
                .subscribe(aBoolean -> {
                    updateDetail();
                }, throwable -> toast(throwable)));
    }

    public void switchQuiet() {
        // Mute state comes from the repository's detail, not from isQuietOn; with no detail yet,
        // the method does nothing.
        final MoLiaoCallVideoRoomDetailBean detail = MoLiaoCallVideoRoomRepository.getInstance().getDetail();
        if (detail != null) {
            if (detail.getIsQuietOn()) {
                // Only the mic calls switch to the main thread before refreshing; the other
                // actions here run their callbacks on the thread the repository's Single uses.
                mDisposable.add(MoLiaoCallVideoRoomRepository.getInstance()
                        .openMic()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> updateDetail(), throwable -> toast(throwable)));
            } else {
                mDisposable.add(MoLiaoCallVideoRoomRepository.getInstance()
                        .closeMic()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> updateDetail(), throwable -> toast(throwable)));
            }
        }
    }

    /**
     * Returns the Single without subscribing, so the caller decides how to run it and handle its
     * result.
     */
    public abstract Single<Boolean> hangup();

    public void switchCamera() {
        // The success value is ignored; only failures are shown, as a toast.
        mDisposable.add(MoLiaoCallVideoRoomRepository.getInstance().switchCamera()
                .subscribe(Functions.emptyConsumer(), throwable -> toast(throwable)));
    }

    /**
     * Hides the remote stream, then shows both cover backgrounds and marks the video hidden, so
     * the full-screen and floating views both show the cover.
     */
    public void masking() {
        mDisposable.add(MoLiaoCallVideoRoomRepository.getInstance().hideRemoteVideo()
                .subscribe(aBoolean -> {
                    this.isShowFullBg.postDiffValue(true);
                    this.isShowFloatingBg.postDiffValue(true);
                    this.isRemoteVideoHidden.postDiffValue(true);
                    updateDetail();
                }, throwable -> toast(throwable)));
    }

    /**
     * Reverses masking, clearing the three flags only after the remote stream is shown again.
     */
    public void endMasking() {

        mDisposable.add(MoLiaoCallVideoRoomRepository.getInstance().showRemoteVideo()
                .subscribe(aBoolean -> {
                    this.isShowFullBg.postDiffValue(false);
                    this.isShowFloatingBg.postDiffValue(false);
                    this.isRemoteVideoHidden.postDiffValue(false);
                    updateDetail();
                }, throwable -> toast(throwable)));
    }

    protected abstract void updateDetail();

    /**
     * Resumes counting from the current time value rather than zero, so a restart keeps the
     * elapsed total. Long.MAX_VALUE as the duration means the countdown never runs out in
     * practice.
     */
    protected void startTimeTimer() {
        // Cancelling first makes sure only one timer posts to time.
        stopTimeTimer();
        final Long startTime = this.time.getDiffValue();
        this.mStartTime = startTime != null ? startTime : 0;
        this.mTimeTimer = new CountDownTimer(Long.MAX_VALUE, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Long.MAX_VALUE minus millisUntilFinished is the time passed since start.
                // Example: base 5000, after about 3 s millisUntilFinished is about Long.MAX_VALUE
                // - 3000, so 8000 is posted.
                final long time = mStartTime + (Long.MAX_VALUE - millisUntilFinished);
                CallVideoRoomViewModel.this.time.postDiffValue(time);
            }

            @Override
            public void onFinish() {
            }
        };
        this.mTimeTimer.start();
    }

    /**
     * Safe to call repeatedly; the field is nulled after cancel, so a second call does nothing.
     */
    protected void stopTimeTimer() {
        if (this.mTimeTimer != null) {
            this.mTimeTimer.cancel();
            this.mTimeTimer = null;
        }
    }

    /**
     * Room state changes, the first decoded remote frame, the other party joining, and the count
     * starting all just refresh detail through the subclass.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVideoRoomStateChange(MoLiaoCallVideoRoomStateChangedEvent event) {
        updateDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVideoRoomFirstRemoteVideoDecoded(MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent event) {
        updateDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVideoRoomOtherJoined(MoLiaoCallVideoRoomOtherJoinedEvent event) {
        updateDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallCountStarted(MoLiaoCallCountStartedNotify notify) {
        updateDetail();
    }

    /**
     * Fires only when the detail role is 0, the same role that gets the own-balance message in
     * onMoLiaoCallConsumerNotEnoughMoney; with no detail nothing fires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerWillNotEnoughMoney(MoLiaoCallConsumerWillNotEnoughMoneyNotify notify) {
        final MoLiaoCallVideoRoomDetailBean detail = MoLiaoCallVideoRoomRepository.getInstance().getDetail();
        if (detail != null && detail.getRole() == 0) {
            // The event type is Void, so null is the only payload; observers react to the event
            // itself.
            willNotEnoughMoney.postValue(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherJoinRoomFailed(MoLiaoCallOtherJoinRoomFailedNotify notify) {
        toast(Utils.getApp().getString(R.string.app_call_room_other_join_room_failed));
    }

    /**
     * Role 0 gets the own-balance message and any other role gets the other-party message; without
     * detail no toast is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerNotEnoughMoney(MoLiaoCallConsumerNotEnoughMoneyNotify notify) {
        final MoLiaoCallVideoRoomDetailBean detail = MoLiaoCallVideoRoomRepository.getInstance().getDetail();
        if (detail != null) {
            if (detail.getRole() == 0) {
                toast(Utils.getApp().getString(R.string.app_call_room_not_enough_money));
            } else {
                toast(Utils.getApp().getString(R.string.app_call_room_other_not_enough_money));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoom(MoLiaoCallOtherCloseRoomNotify notify) {
        toast(Utils.getApp().getString(R.string.app_call_room_other_close_room));
    }

    /**
     * A non-empty server tips string replaces the default text. If kill is true, only a toast is
     * shown. Otherwise the video is masked unless release is true, and a positive releaseTime
     * schedules unmasking. Example: kill false, release null, releaseTime 10 masks now and unmasks
     * 10 seconds later. With null data only the default toast is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomPorn(MoLiaoCallRoomPornNotify notify) {
        String tips = null;
        final MoLiaoCallRoomPornNotify.MoLiaoCallRoomPornData data = notify.getData();
        if (data != null && !StringUtils.isEmpty(data.getTips())) {
            tips = data.getTips();
        }
        if (data != null && Boolean.TRUE.equals(data.getKill())) {
            toast(tips == null ? Utils.getApp().getString(R.string.app_call_room_porn) : tips);
        } else {
            toast(tips == null ? Utils.getApp().getString(R.string.app_call_room_porn_tips) : tips);

            if (data != null && !Boolean.TRUE.equals(data.getRelease())) {
                masking();
            }
            if (data != null && data.getReleaseTime() != null && data.getReleaseTime() > 0) {
                // Keeping the timer in mDisposable means clearing the model cancels a pending
                // unmask before it calls endMasking.
                mDisposable.add(Single.timer(data.getReleaseTime(), TimeUnit.SECONDS)
                        .subscribe(aLong -> endMasking(), throwable -> toast(throwable)));
            }

        }
    }
}
