package com.evdarex.sliao.ui.call.view;

import com.evdarex.datacenter.repository.MoLiaoMatchRepository;
import com.evdarex.sliao.services.RouterImpl;

/**
 * Video matching: as voice matching, the match opens the video call room.
 */
public class VideoMatchActivity extends VoiceMatchActivity {

    @Override
    protected int getMatchType() {
        return 2;
    }

    @Override
    protected void toCallRoom() {
        RouterImpl.getInstance().toCallVideoRoom(this, MoLiaoMatchRepository.getInstance().getUser(), 0, 0, false);
    }
}
