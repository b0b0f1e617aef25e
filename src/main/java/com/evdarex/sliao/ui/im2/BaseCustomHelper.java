package com.evdarex.sliao.ui.im2;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

/**
 * Helper of the custom IM messages: besides its message type it names the custom types (the
 * "type" of the message's JSON payload) whose messages it resolves.
 */
public abstract class BaseCustomHelper<M extends MessageInfo, N extends MessageCustomHolder> extends BaseHelper<M, N, V2TIMMessage> {

    public abstract List<Integer> getCustomMessageType();
}
