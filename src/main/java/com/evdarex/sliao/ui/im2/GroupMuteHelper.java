package com.evdarex.sliao.ui.im2;

import com.evdarex.datacenter.notify.Constants;

/**
 * Helper of the group notice that a member was muted or unmuted; the text comes with the payload.
 */
public class GroupMuteHelper extends NoticeHelper {
    private static GroupMuteHelper sInstance;

    private GroupMuteHelper() {
        super(100012, Constants.TYPE_MO_LIAO_IM_GROUP_MUTE);
    }

    public static GroupMuteHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GroupMuteHelper();
        }
        return sInstance;
    }
}
