package com.tencent.qcloud.tim.uikit.base;

import android.view.ViewGroup;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

// Stand-in for the chat UI library's hook for the app's own message types (TUIKit.addChatListener):
// the chat list asks it to turn IM messages into items and to make and bind their view holders.
public interface TUIChatControllerListener {
    List<IBaseAction> onRegisterMoreActions();

    MessageInfo createUserCardMessageInfo(long userid1, long userid2);

    MessageInfo createJuBaoMessageInfo(Long targetUserId);

    MessageInfo createJuBaoCardMessageInfo(long userid);

    /**
     * The item for a message, or null when the app does not handle it.
     */
    IBaseInfo createCommonInfoFromTimMessage(V2TIMMessage v2TIMMessage);

    MessageInfo createIllegalInfoFromTimMessage(V2TIMMessage v2TIMMessage);

    void stopAsync();

    /**
     * A holder for the item type, or null when the app has none.
     */
    IBaseViewHolder createCommonViewHolder(ViewGroup parent, int viewType);

    /**
     * True when the app bound the item.
     */
    boolean bindCommonViewHolder(IBaseViewHolder viewHolder, IBaseInfo msgInfo, int position, List<Object> payloads);
}
