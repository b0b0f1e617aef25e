package com.evdarex.sliao.ui.im2;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Shows a message that was blocked for illegal content, whatever its kind, as a notice in its place.
 */
public class IllegalHelper extends NoticeHelper {
    private static IllegalHelper sInstance;

    private IllegalHelper() {
        super(100015);
    }

    public static IllegalHelper getInstance() {
        if (sInstance == null) {
            sInstance = new IllegalHelper();
        }
        return sInstance;
    }

    @Override
    public NoticeMessageInfo resolveMessageInfo(V2TIMMessage message) {
        return new NoticeMessageInfo(getMsgType(), 0, new JsonObject());
    }

    @Override
    protected CharSequence getContent(TextView contentTV, NoticeMessageInfo info) {
        return contentTV.getContext().getString(R.string.chat_message_illegal);
    }
}
