/*
 * Opens a family's group chat in the IM UI kit's ChatLayout. Callers build the launch extras with
 * createBundle, and initBeforeView reads them back. onViewCreated maps the numeric family id to an
 * IM group id and binds the chat. The subscriber renames the chat when a family info event carries
 * this id, and both the subscription and the chat end in onDestroyView.
 */
package com.evdarex.sliao.ui.message.family;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.event.MoLiaoFamilyInfoChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.R;
import com.evdarex.uikit.activity.BaseActivity;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The group chat of a family: messages and input of the family's IM group, titled with the family
 * name, which follows the family info changes.
 */
public class FamilyChatActivity extends BaseActivity {
    /**
     * The class-name prefix keeps these keys distinct from extras with the same short names.
     */
    private static final String NAME = FamilyChatActivity.class.getName();
    private static final String EXT_GROUP_ID = NAME + ".group_id";
    private static final String EXT_NAME = NAME + ".name";

    private long mGroupId;
    private String mName;
    private ChatLayout mChatLayout;

    /**
     * The extras must come from here; initBeforeView reads exactly these two keys.
     */
    public static Bundle createBundle(long groupId, String name) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_GROUP_ID, groupId);
        bundle.putString(EXT_NAME, name);
        return bundle;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // With no extras at all the activity finishes. A bundle that lacks the id key gives
        // getLong's default of 0.
        if (args == null) {
            finish();
            return;
        }
        mGroupId = args.getLong(EXT_GROUP_ID);
        mName = args.getString(EXT_NAME);
    }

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
        mChatLayout.initDefault();
        ChatInfo chatInfo = new ChatInfo();
        // The family id is not used as the IM id directly; IDConverterUtil maps one to the other.
        chatInfo.setId(IDConverterUtil.getIMIdByGroupId(mGroupId));
        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
        // A null name becomes an empty title instead of being passed to the kit.
        chatInfo.setChatName(mName == null ? "" : mName);
        mChatLayout.setChatInfo(chatInfo, this);
        // Registered only after mChatLayout is assigned, because the handler dereferences it.
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
        // Unregistering first means no rename event reaches the layout after the chat is exited.
        mChatLayout.exitChat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoFamilyInfoChanged(MoLiaoFamilyInfoChangedEvent event) {
        // Each non-null matching entry updates both the stored chat info and the visible title
        // bar.
        for (BaseInfoBean.FamilyBean family : event.getData()) {
            if (family != null && family.getId() == mGroupId) {
                mName = family.getName();
                mChatLayout.getChatInfo().setChatName(mName);
                mChatLayout.getTitleBar().setTitle(mName);
            }
        }
    }
}
