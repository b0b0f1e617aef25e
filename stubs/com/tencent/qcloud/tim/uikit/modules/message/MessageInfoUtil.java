package com.tencent.qcloud.tim.uikit.modules.message;

import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IBaseInfo;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;

// Stand-in for the chat UI library's message helpers: new outgoing items, and items for IM messages
// (the app's chat listeners first, then the built-in text, image and voice types).
public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        MessageInfo info = build(V2TIMManager.getMessageManager().createTextMessage(text), MessageInfo.MSG_TYPE_TEXT);
        info.setExtra(text);
        return info;
    }

    public static MessageInfo buildImageMessage(String uri) {
        return build(V2TIMManager.getMessageManager().createImageMessage(uri), MessageInfo.MSG_TYPE_IMAGE);
    }

    public static MessageInfo buildAudioMessage(String recordPath, int durationSeconds) {
        return build(V2TIMManager.getMessageManager().createSoundMessage(recordPath, durationSeconds), MessageInfo.MSG_TYPE_AUDIO);
    }

    private static MessageInfo build(V2TIMMessage message, int msgType) {
        MessageInfo info = new MessageInfo();
        info.setMsgType(msgType);
        setMessageInfoCommonAttributes(info, message);
        info.setSelf(true);
        return info;
    }

    public static void setMessageInfoCommonAttributes(MessageInfo info, V2TIMMessage message) {
        info.setTimMessage(message);
        info.setId(message.getMsgID());
        info.setFromUser(message.getSender());
        info.setSelf(message.isSelf());
        info.setStatus(message.getStatus());
    }

    public static MessageInfo convertTimMessage(V2TIMMessage message) {
        for (TUIChatControllerListener listener : TUIKit.getChatListeners()) {
            IBaseInfo item = listener.createCommonInfoFromTimMessage(message);
            if (item instanceof MessageInfo) {
                return (MessageInfo) item;
            }
        }
        MessageInfo info = new MessageInfo();
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                info.setExtra(message.getTextElem().getText());
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                info.setMsgType(MessageInfo.MSG_TYPE_IMAGE);
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                info.setMsgType(MessageInfo.MSG_TYPE_AUDIO);
                break;
            // Video, file, face, location and group-tip messages also land here as the custom
            // notice, unlike the library's version, which gives each its own item type.
            default:
                // A custom message no chat listener knows shows as a plain notice
                info.setExtra(TUIKit.getAppContext().getString(R.string.tuikit_custom_message));
                break;
        }
        setMessageInfoCommonAttributes(info, message);
        return info;
    }
}
