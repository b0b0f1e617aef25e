package com.evdarex.sliao.ui.call.model;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.MoLiaoMatchRepository;

/**
 * A voice call the server connected by matching: the call is the one of the last match, and it
 * goes like a direct call that the other side answered.
 */
public class CallMatchVoiceRoomViewModel extends CallDirectVoiceRoomViewModel {

    public CallMatchVoiceRoomViewModel(@NonNull TUser user) {
        super(user, false);
        mCallId = MoLiaoMatchRepository.getInstance().getCallId();
    }
}
