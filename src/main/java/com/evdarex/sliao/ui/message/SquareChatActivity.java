/*
 * Opens a group chat in the IM UI kit's ChatLayout for the group id passed in the launching intent
 * under RouterImpl.EXT_GROUP_ID, titled with a fixed square string. It leaves the chat when the
 * view is destroyed.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.activity.BaseActivity;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * The world chat (square): messages and input of the IM group that WorldChatManager joined.
 */
public class SquareChatActivity extends BaseActivity {
    private ChatLayout mChatLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_family_chat;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mChatLayout = findViewById(R.id.chat_layout);
        // initDefault runs before setChatInfo, the same order FamilyChatActivity uses.
        mChatLayout.initDefault();
        ChatInfo chatInfo = new ChatInfo();
        // A missing extra gives a null id; nothing here checks for it.
        chatInfo.setId(getIntent().getStringExtra(RouterImpl.EXT_GROUP_ID));
        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
        chatInfo.setChatName(getString(R.string.app_message_square));
        mChatLayout.setChatInfo(chatInfo, this);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Pairs with setChatInfo in onViewCreated, so each opened chat is exited once the view is
        // destroyed.
        mChatLayout.exitChat();
    }
}
