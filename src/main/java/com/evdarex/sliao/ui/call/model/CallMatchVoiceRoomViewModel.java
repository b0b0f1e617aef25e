package com.evdarex.sliao.ui.call.model;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.MoLiaoMatchRepository;

/**
 * A voice call the server connected by matching: the room of the matched call is joined here
 * unless a call is already going on; from then on it goes like a direct call.
 */
public class CallMatchVoiceRoomViewModel extends CallDirectVoiceRoomViewModel {

    public CallMatchVoiceRoomViewModel(@NonNull TUser user) {
        super(user, false);
        MoLiaoMatchRepository match = MoLiaoMatchRepository.getInstance();
        if (match.getState() == MoLiaoMatchRepository.STATE_MATCHED
                && !MoLiaoCallVideoRoomRepository.getInstance().join(match.getCallId(), user, MoLiaoCallVideoRoomRepository.CALL_TYPE_VOICE)) {
            leaveRoom();
        }
    }
}
