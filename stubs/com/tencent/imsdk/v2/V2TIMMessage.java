package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's message. Each user's storage holds its own copy, so status and local
// values are per user. isSelf and getUserID answer for the user logged in now.
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;

    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;

    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_LOCAL_IMPORTED = 5;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;

    final String msgID;
    final int elemType;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;
    private final V2TIMImageElem imageElem;
    private final V2TIMSoundElem soundElem;
    String sender;
    // The other party of a C2C message as seen by its sender; null in a group.
    String receiver;
    String groupID;
    long timestamp;
    int status = V2TIM_MSG_STATUS_SENDING;
    private int localCustomInt;

    V2TIMMessage(String msgID, String sender, int elemType, V2TIMTextElem textElem, V2TIMCustomElem customElem,
                 V2TIMImageElem imageElem, V2TIMSoundElem soundElem) {
        this.msgID = msgID;
        this.sender = sender;
        this.elemType = elemType;
        this.textElem = textElem;
        this.customElem = customElem;
        this.imageElem = imageElem;
        this.soundElem = soundElem;
    }

    V2TIMMessage copy() {
        V2TIMMessage copy = new V2TIMMessage(msgID, sender, elemType, textElem, customElem, imageElem, soundElem);
        copy.receiver = receiver;
        copy.groupID = groupID;
        copy.timestamp = timestamp;
        copy.status = status;
        return copy;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /**
     * The C2C peer of the logged-in user; null for a group message.
     */
    public String getUserID() {
        if (groupID != null) {
            return null;
        }
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.sLoginUser);
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    /**
     * Seconds since the epoch, set when the message is sent or inserted.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    public int getLocalCustomInt() {
        return localCustomInt;
    }

    public void setLocalCustomInt(int localCustomInt) {
        this.localCustomInt = localCustomInt;
    }
}
