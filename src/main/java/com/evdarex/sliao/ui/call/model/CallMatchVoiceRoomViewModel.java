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

    /**
     * Set once the constructors above have run: until the matched call is joined, the repository
     * may still hold an earlier call that closed, which must not end this room.
     */
    private boolean mJoining;

    public CallMatchVoiceRoomViewModel(@NonNull TUser user) {
        super(user, false);
        mJoining = true;
        MoLiaoMatchRepository match = MoLiaoMatchRepository.getInstance();
        if (match.getState() == MoLiaoMatchRepository.STATE_MATCHED
                && !MoLiaoCallVideoRoomRepository.getInstance().join(match.getCallId(), user, MoLiaoCallVideoRoomRepository.CALL_TYPE_VOICE)) {
            leaveRoom();
        }
    }

    @Override
    protected void updateDetail() {
        if (mJoining) {
            super.updateDetail();
        }
    }
}
