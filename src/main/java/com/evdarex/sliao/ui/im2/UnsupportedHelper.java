package com.evdarex.sliao.ui.im2;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Fallback of the custom messages no helper resolves: a notice that this version can't show it.
 * It resolves every message, never null.
 */
public class UnsupportedHelper extends NoticeHelper {
    private static UnsupportedHelper sInstance;

    private UnsupportedHelper() {
        super(100002);
    }

    public static UnsupportedHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UnsupportedHelper();
        }
        return sInstance;
    }

    @Override
    public NoticeMessageInfo resolveMessageInfo(V2TIMMessage message) {
        return new NoticeMessageInfo(getMsgType(), 0, new JsonObject());
    }

    @Override
    protected CharSequence getContent(TextView contentTV, NoticeMessageInfo info) {
        return contentTV.getContext().getString(R.string.chat_message_unsupported);
    }
}
