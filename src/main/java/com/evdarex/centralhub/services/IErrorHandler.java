/*
 * Declares callbacks for odd states: a conversation missing its group or user id, a null
 * MediaPlayer for a raw sound, a bad preview index into a list, and a message without a sender.
 */
package com.evdarex.centralhub.services;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;

public interface IErrorHandler {
    void onGroupConversationGroupIdEmpty(@NonNull V2TIMConversation conversation);
    void onC2CConversationUserIdEmpty(@NonNull V2TIMConversation conversation);
    void onPlayResSoundMediaPlayerNull(@RawRes int resId);
    void onPreviewWrongIndex(@NonNull List<?> list, int index);
    void onMessageSenderEmpty(@NonNull V2TIMMessage message);
}
