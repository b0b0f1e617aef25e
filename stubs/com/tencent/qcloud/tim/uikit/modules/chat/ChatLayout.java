package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import com.evdarex.datacenter.IImSDK;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

// Stand-in for the chat UI library's chat screen body (layout tuikit_chat_layout): title bar,
// the conversation's messages, a quick-word strip and the input bar, plus the chat screen's own
// overlays (games banner, next-unread and SMS-notify keys, call tip). It shows the stored history,
// follows the conversation as messages come and go, marks it read, and sends through the send
// interceptor and the app's IM wrapper.
public class ChatLayout extends LinearLayout {
    private static final int HISTORY_COUNT = 100;

    private final TitleBarLayout mTitleBar;
    private final View mViewLine;
    private final MessageLayout mMessageLayout;
    private final HorizontalScrollView mQuickHSL;
    private final LinearLayout mQuickLL;
    private final InputLayout mInputLayout;
    private ChatInfo mChatInfo;
    private final V2TIMConversationListener mConversationListener = new V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            onConversationChanged(conversationList);
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            for (V2TIMConversation conversation : conversationList) {
                if (isThisChat(conversation)) {
                    loadMessages();
                    return;
                }
            }
        }
    };

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tuikit_chat_layout, this);
        mTitleBar = findViewById(R.id.tuikit_chat_title_bar);
        mViewLine = findViewById(R.id.tuikit_chat_line);
        mMessageLayout = findViewById(R.id.tuikit_chat_message_layout);
        mQuickHSL = findViewById(R.id.tuikit_chat_quick_hsl);
        mQuickLL = findViewById(R.id.tuikit_chat_quick_ll);
        mInputLayout = findViewById(R.id.tuikit_chat_input_layout);
    }

    /**
     * Sends what the input bar produces until the screen sets its own message handler.
     */
    public void initDefault() {
        mInputLayout.setMessageHandler(msg -> sendMessage(msg, false));
    }

    /**
     * Opens the conversation: shows its history, follows its changes and marks it read. The
     * activity picks the photos the input bar sends.
     */
    public void setChatInfo(ChatInfo chatInfo, ComponentActivity activity) {
        mChatInfo = chatInfo;
        mTitleBar.setTitle(chatInfo.getChatName());
        mInputLayout.setActivity(activity);
        V2TIMManager.getConversationManager().removeConversationListener(mConversationListener);
        V2TIMManager.getConversationManager().addConversationListener(mConversationListener);
        loadMessages();
    }

    public ChatInfo getChatInfo() {
        return mChatInfo;
    }

    /**
     * Leaves the conversation: stops following it and any voice clip, and lets the app's chat
     * listeners stop their work.
     */
    public void exitChat() {
        V2TIMManager.getConversationManager().removeConversationListener(mConversationListener);
        mInputLayout.release();
        AudioPlayer.getInstance().stopPlay();
        for (TUIChatControllerListener listener : TUIKit.getChatListeners()) {
            listener.stopAsync();
        }
    }

    /**
     * Shows the message as sending, asks the send interceptor, then sends it through the app's IM
     * wrapper. A refused or failed message stays in the list marked failed, and the IM event
     * listeners hear of it. retry sends a failed item again in place of the old row.
     */
    public void sendMessage(MessageInfo msg, boolean retry) {
        boolean isGroup = mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
        String receiver = isGroup ? null : mChatInfo.getId();
        String groupId = isGroup ? mChatInfo.getId() : null;
        V2TIMMessage message = msg.getTimMessage();
        if (retry) {
            mMessageLayout.removeMessage(msg);
        }
        msg.setStatus(MessageInfo.MSG_STATUS_SENDING);
        mMessageLayout.addMessage(msg);
        TUIKit.SendMessageInterceptor interceptor = TUIKit.getSendMessageInterceptor();
        if (interceptor != null) {
            TUIKit.SendMessageInterceptor.InterceptResult result = interceptor.intercept(
                    V2TIMManager.getInstance().getLoginUser() != null, message, receiver, groupId, mChatInfo.getType(), false);
            if (result != null && result.getCode() != 0) {
                onSendFailed(msg, receiver, groupId, result.getCode(), result.getMsg());
                return;
            }
        }
        IImSDK imSDK = TUIKit.getIMSDK();
        imSDK.sendMessage(message, receiver, groupId, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false,
                imSDK.generateOfflinePushInfo(mChatInfo.getId(), isGroup, message, String.valueOf(imSDK.resolveMessageBrief(message))),
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        msg.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                        mMessageLayout.updateMessage(msg);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        onSendFailed(msg, receiver, groupId, code, desc);
                    }
                });
    }

    private void onSendFailed(MessageInfo msg, String receiver, String groupId, int code, String desc) {
        msg.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
        mMessageLayout.updateMessage(msg);
        for (IMEventListener listener : TUIKit.getIMEventListeners()) {
            listener.onMessageSendFailed(receiver, groupId, code, desc);
        }
    }

    private boolean isThisChat(V2TIMConversation conversation) {
        return mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP
                ? mChatInfo.getId().equals(conversation.getGroupID())
                : conversation.getType() == V2TIMConversation.V2TIM_C2C && mChatInfo.getId().equals(conversation.getUserID());
    }

    /**
     * Adds the stored messages not shown yet, oldest first, and marks the conversation read when
     * one of them came from the other side.
     */
    private void loadMessages() {
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                boolean received = false;
                for (int i = messages.size() - 1; i >= 0; i--) {
                    V2TIMMessage message = messages.get(i);
                    if (!mMessageLayout.containsMessage(message.getMsgID())) {
                        mMessageLayout.addMessage(MessageInfoUtil.convertTimMessage(message));
                        received |= !message.isSelf();
                    }
                }
                if (received) {
                    markRead();
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        };
        if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(mChatInfo.getId(), HISTORY_COUNT, null, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(mChatInfo.getId(), HISTORY_COUNT, null, callback);
        }
    }

    private void markRead() {
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        };
        if (mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            TUIKit.getIMSDK().markGroupMessageAsRead(mChatInfo.getId(), callback);
        } else {
            TUIKit.getIMSDK().markC2CMessageAsRead(mChatInfo.getId(), callback);
        }
    }

    public TitleBarLayout getTitleBar() {
        return mTitleBar;
    }

    public View getViewLine() {
        return mViewLine;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public HorizontalScrollView getQuickHSL() {
        return mQuickHSL;
    }

    public LinearLayout getQuickLL() {
        return mQuickLL;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }
}
