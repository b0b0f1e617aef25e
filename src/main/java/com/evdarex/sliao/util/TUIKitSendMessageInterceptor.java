/*
 * Decides, before each IM message is sent, whether to block it. The code is 0 with a null message
 * to allow the send. A receiver whose user id is in the announcement blacklist is blocked with
 * code 20007. When the local user's gender is 0, the total unread count has reached the configured
 * limit and intimacy with the receiver is 0, the send is blocked with code -1. That last block is
 * lifted if the target conversation already exists in the regular or greet conversation lists.
 */
package com.evdarex.sliao.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.manager.announce.AnnouncementManager;

import java.util.Collections;
import java.util.List;

public class TUIKitSendMessageInterceptor implements TUIKit.SendMessageInterceptor {
    private static TUIKitSendMessageInterceptor sInstance;

    private TUIKitSendMessageInterceptor() {
    }

    public static TUIKitSendMessageInterceptor getInstance() {
        if (sInstance == null) {
            sInstance = new TUIKitSendMessageInterceptor();
        }
        return sInstance;
    }

    @Override
    public InterceptResult intercept(boolean online, V2TIMMessage message,
                                     String receiver, String groupId, int sessionType,
                                     boolean online_user_only) {
        int code = 0;
        String msg2 = null;
        TUser selfUserInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Group sends have an empty receiver, so they are never blocked by the blacklist.
        if (!AnnouncementManager.getInstance().getBlackUserSet().isEmpty()) {
            if (!TextUtils.isEmpty(receiver)) {
                final Long tmpUserId = IDConverterUtil.getUserIdByIMId(receiver);
                if (AnnouncementManager.getInstance().getBlackUserSet().contains(tmpUserId)) {
                    return new InterceptResult(20007, "黑名单用户无法交流~");
                }
            }
        }
        if (selfUserInfo != null && selfUserInfo.getGender() == 0) {
            ConfigBean configBean = MoLiaoRepository.getInstance().getConfigFromLocal();
            // A configured limit of 0 or less turns the unread check off. For example, with a
            // limit of 10, a total unread count of 10 or more goes on to the intimacy check.
            if (configBean != null && configBean.getUnreadMessageCount() > 0) {
                if (MoLiaoRepository.getInstance().getConversationTotalUnreadMessageNum() >= configBean.getUnreadMessageCount()) {
                    // Intimacy stays 0 for group sends and when no intimacy info is found, so
                    // those cases go on to the conversation check.
                    double intimacy = 0;
                    if (!TextUtils.isEmpty(receiver)) {
                        Long userId = IDConverterUtil.getUserIdByIMId(receiver);
                        List<TUserIntimacyInfo> infos = UserRepository.getInstance().getUserIntimacyInfosNullable(Collections.singleton(userId), false);
                        TUserIntimacyInfo info = infos.get(0);
                        if (info != null) {
                            intimacy = info.getIntimacy();
                        }
                    }
                    if (intimacy == 0) {
                        // A direct send is matched by the receiver's conversation id, a group send
                        // by the group's.
                        String conversationId;
                        if (!TextUtils.isEmpty(receiver)) {
                            conversationId = IDConverterUtil.getIMConversationIdByUserIMId(receiver);
                        } else {
                            conversationId = IDConverterUtil.getIMConversationIdByGroupIMId(groupId);
                        }
                        List<MoLiaoConversation> conversations = MoLiaoRepository.getInstance().getConversations();

                        // The send is blocked only if the id is in neither the regular nor the
                        // greet conversation list.
                        boolean isNonexistent = true;
                        for (MoLiaoConversation conversation : conversations) {
                            if (conversation.getConversationId().equals(conversationId)) {
                                isNonexistent = false;
                                break;
                            }
                        }
                        if (isNonexistent) {
                            for (MoLiaoConversation conversation : MoLiaoRepository.getInstance().getGreetConversations()) {
                                if (conversation.getConversationId().equals(conversationId)) {
                                    isNonexistent = false;
                                    break;
                                }
                            }
                        }
                        if (isNonexistent) {
                            code = -1;
                            msg2 = Utils.getApp().getString(R.string.tuikit_send_message_failed);
                        }
                    }
                }
            }
        }
        return new InterceptResult(code, msg2);
    }
}
