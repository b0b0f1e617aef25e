package com.evdarex.sliao.ui.call.model;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.MoLiaoMatchRepository;

/**
 * A video call the server connected by matching: the room of the matched call is joined here
 * unless a call is already going on; from then on it goes like a direct call.
 */
public class CallMatchVideoRoomViewModel extends CallDirectVideoRoomViewModel {

    /**
     * Set once the constructors above have run: until the matched call is joined, the repository
     * may still hold an earlier call that closed, which must not end this room.
     */
    private boolean mJoining;

    public CallMatchVideoRoomViewModel(@NonNull TUser user) {
        super(user, false, 0);
        mJoining = true;
        MoLiaoMatchRepository match = MoLiaoMatchRepository.getInstance();
        if (match.getState() == MoLiaoMatchRepository.STATE_MATCHED
                && !MoLiaoCallVideoRoomRepository.getInstance().join(match.getCallId(), user, MoLiaoCallVideoRoomRepository.CALL_TYPE_VIDEO)) {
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
