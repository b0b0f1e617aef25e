/*
 * Backs the call matching screen by mirroring the self user's avatar and the matching repository's
 * state into LiveData. It starts and stops matching on request. A call success or a matching
 * timeout from the repositories' event buses becomes an event for the screen. The constructor
 * registers with both buses and onCleared unregisters from them, so events stop once the view
 * model is cleared.
 */
package com.evdarex.sliao.ui.call.model;

import androidx.lifecycle.ViewModel;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoMatchStateChangedEvent;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTMatchTimeoutNotify;
import com.evdarex.datacenter.repository.MoLiaoMatchRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;
import com.evdarex.uikit.lifecycle.SingleLiveEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

/**
 * The matching screen: the own avatar, the matching state, and what ends a matching (a call
 * connected with its id, or a timeout). Matching stops when the screen goes.
 */
public class CallMatchViewModel extends ViewModel {
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private final DiffMutableLiveData<String> selfAvatar = new DiffMutableLiveData<>();
    private final DiffMutableLiveData<Integer> matchState = new DiffMutableLiveData<>();
    private final SingleLiveEvent<Long> matchedCallId = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> matchTimeout = new SingleLiveEvent<>();

    public CallMatchViewModel() {
        // A missing local self user leaves the avatar null. The initial match state is read here,
        // so the screen has a value before any state event.
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        selfAvatar.postDiffValue(self == null ? null : self.getPortrait());
        matchState.postDiffValue(MoLiaoMatchRepository.getInstance().getState());
        SelfRepository.getInstance().getEventBus().register(this);
        MoLiaoMatchRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        SelfRepository.getInstance().getEventBus().unregister(this);
        MoLiaoMatchRepository.getInstance().getEventBus().unregister(this);
        // The disposable is disposed before the stop call below, so that call is subscribed on its
        // own: added to a disposed CompositeDisposable, it would be disposed at once. Its errors
        // are ignored because no screen is left to show them.
        mDisposable.dispose();
        // Leaving the screen gives up a matching going on.
        MoLiaoMatchRepository.getInstance().stop().subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    public DiffMutableLiveData<String> getSelfAvatar() {
        return selfAvatar;
    }

    public DiffMutableLiveData<Integer> getMatchState() {
        return matchState;
    }

    public SingleLiveEvent<Long> getMatchedCallId() {
        return matchedCallId;
    }

    public SingleLiveEvent<Void> getMatchTimeout() {
        return matchTimeout;
    }

    /**
     * @param type the kind of call to match (1 voice, 2 video)
     */
    public void startMatch(int type) {
        // A failed start is toasted. Success needs nothing here, since the screen's state changes
        // only through match state events.
        mDisposable.add(MoLiaoMatchRepository.getInstance().start(type)
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable));
    }

    public void stopMatch() {
        // Unlike the stop in onCleared, this one is kept in mDisposable and its errors are
        // toasted, because the screen is still there.
        mDisposable.add(MoLiaoMatchRepository.getInstance().stop()
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Reloads the avatar from local storage rather than from the event; it is null when no
        // self user is stored.
        selfAvatar.postDiffValue(self == null ? null : self.getPortrait());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMatchStateChanged(MoLiaoMatchStateChangedEvent event) {
        matchState.postDiffValue(event.getState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallSuccess(MoLiaoCallSuccessNotify notify) {
        // Passes on the id of the connected call, taken from the notify's data.
        matchedCallId.postValue(notify.getData().getCallId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTMatchTimeout(MoLiaoMQTTMatchTimeoutNotify notify) {
        // The timeout carries no value, so null is posted only to fire the event.
        matchTimeout.postValue(null);
    }
}
