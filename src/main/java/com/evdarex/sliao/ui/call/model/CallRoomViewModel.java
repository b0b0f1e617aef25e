package com.evdarex.sliao.ui.call.model;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.VoiceRoomGiftSentEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.ui.room.model.RoomGiftModel;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;
import com.evdarex.uikit.lifecycle.SingleLiveEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base view model of a call room with one other user: whether the gift and game entries show,
 * the room being left, the gifts sent between the two, and toasts through IToast.
 */
public abstract class CallRoomViewModel extends ViewModel {
    protected final TUser mUser;
    private final RoomGiftModel mGiftModel = new RoomGiftModel();
    private DiffMutableLiveData<Boolean> isShowGift;
    private DiffMutableLiveData<Boolean> isShowGame;
    private SingleLiveEvent<Boolean> isLeaveRoom;
    private SingleLiveEvent<VoiceRoomGiftSentEvent.VoiceRoomGiftSentData> giftSent;

    public CallRoomViewModel(@NonNull TUser user) {
        mUser = user;
        initProperties();
        isShowGift.postDiffValue(true);
        isShowGame.postDiffValue(false);
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Creates every LiveData; runs from the constructor, so subclasses create theirs here too and
     * call super first.
     */
    @CallSuper
    protected void initProperties() {
        isShowGift = new DiffMutableLiveData<>();
        isShowGame = new DiffMutableLiveData<>();
        isLeaveRoom = new SingleLiveEvent<>();
        giftSent = new SingleLiveEvent<>();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
    }

    public TUser getUser() {
        return mUser;
    }

    /**
     * The room's gift state, which the room's gift show reads.
     */
    public RoomGiftModel getGiftModel() {
        return mGiftModel;
    }

    public DiffMutableLiveData<Boolean> getIsShowGift() {
        return isShowGift;
    }

    public DiffMutableLiveData<Boolean> getIsShowGame() {
        return isShowGame;
    }

    /**
     * Fires once when the call is over and the screen has to close.
     */
    public SingleLiveEvent<Boolean> getIsLeaveRoom() {
        return isLeaveRoom;
    }

    /**
     * Fires for each gift the two users of the call send each other.
     */
    public SingleLiveEvent<VoiceRoomGiftSentEvent.VoiceRoomGiftSentData> getGiftSent() {
        return giftSent;
    }

    protected void leaveRoom() {
        isLeaveRoom.postValue(true);
    }

    protected void toast(String message) {
        CentralHub.getService(IToast.class).toastInfo(message);
    }

    protected void toast(Throwable throwable) {
        CentralHub.getService(IToast.class).toastThrowable(throwable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomGiftSent(VoiceRoomGiftSentEvent event) {
        VoiceRoomGiftSentEvent.VoiceRoomGiftSentData data = event.getData();
        if (data == null) {
            return;
        }
        long userId = mUser.getUserId();
        if ((data.getSender() != null && data.getSender().getUserId() == userId)
                || (data.getReceiver() != null && data.getReceiver().getUserId() == userId)) {
            giftSent.postValue(data);
        }
    }
}
