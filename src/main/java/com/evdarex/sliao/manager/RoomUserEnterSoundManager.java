/*
 * Plays the entry tone for each enter notice on the voice room repository's bus. It skips leaves,
 * notices without a user, and the self user's own entry. The self user is read from the local
 * cache; when none is cached, every entering user rings.
 */
package com.evdarex.sliao.manager;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.centralhub.services.resource.DyResources;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.RoomUserEnterLeaveNotify;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rings the entry tone when another user enters the room the user is in.
 */
public class RoomUserEnterSoundManager {
    private static RoomUserEnterSoundManager sInstance;

    private RoomUserEnterSoundManager() {
        // Registration happens once, when the singleton is first created.
        VoiceRoomRepository.getInstance().getEventBus().register(this);
    }

    public static RoomUserEnterSoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new RoomUserEnterSoundManager();
        }
        return sInstance;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUserEnterLeaveNotify(RoomUserEnterLeaveNotify notify) {
        RoomUserEnterLeaveNotify.Data data = notify.getData();
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // A missing cached self user skips only the self comparison, so the tone still rings for
        // the entering user.
        if (!data.getEnter() || data.getUser() == null || (self != null && self.getUserId() == data.getUser().getUserId())) {
            return;
        }
        // The tone is a dynamic resource: it rings once it has been downloaded.
        String path = CentralHub.getService(IDyResourceHelper.class).downloadIfNot(DyResources.SOUND_ROOM_USER_ENTER);
        // A null path skips this entry without a sound; nothing retries it, so only later entries
        // can ring once the file is there.
        if (path != null) {
            CentralHub.getService(IAudioPlayer.class).playSound(path, true);
        }
    }
}
