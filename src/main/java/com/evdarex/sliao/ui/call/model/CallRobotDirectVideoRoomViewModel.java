package com.evdarex.sliao.ui.call.model;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A video call the self user makes to a robot user: called like any other user; the robot's
 * answer (call success) refreshes the screen.
 */
public class CallRobotDirectVideoRoomViewModel extends CallDirectVideoRoomViewModel {

    public CallRobotDirectVideoRoomViewModel(@NonNull TUser user) {
        super(user, true, 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallSuccess(MoLiaoCallSuccessNotify notify) {
        updateDetail();
    }
}
