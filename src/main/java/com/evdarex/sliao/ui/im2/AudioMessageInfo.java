package com.evdarex.sliao.ui.im2;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * A greeting voice message: the stored path of the audio file and its length in milliseconds.
 */
public class AudioMessageInfo extends MessageInfo {
    private final String url;
    private final long duration;

    public AudioMessageInfo(String url, long duration) {
        this.url = url;
        this.duration = duration;
        setMsgType(AudioHelper.getInstance().getMsgType());
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }
}
