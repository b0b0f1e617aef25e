/*
 * Renders group messages announcing a gift and keeps their names current. resolveMessageInfo
 * decodes the custom payload into GroupGiftSentData. bindViewHolder inflates the row, wires the
 * taps and renders the text from the user cache, falling back to numeric ids. Each bound text view
 * is remembered weakly, and every user cache change event re-renders all of them on the main
 * thread. The singleton registers on the user repository's bus when it is created.
 */
package com.evdarex.sliao.ui.im2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helper of the group message that tells of a gift sent in the group: "sender gave receiver (or
 * everybody) gift x num". Tapping a name opens that user's home; "send too" sends the same gift.
 * The names follow the user cache.
 */
public class GroupGiftSentHelper extends BaseCustomHelper<GroupGiftSentHelper.GroupGiftSentMessageInfo, MessageCustomHolder> {
    /**
     * The same value is set on every GroupGiftSentMessageInfo, which ties resolved messages to
     * this helper.
     */
    private static final int MSG_TYPE = 100022;

    private static GroupGiftSentHelper sInstance;
    /**
     * The text views bound to a message, to rename them when a user's info arrives.
     */
    private final Map<TextView, GroupGiftSentMessageInfo> mBoundViews = new WeakHashMap<>();
    /**
     * Both tap handlers check it for null, so taps before setListener do nothing.
     */
    private GroupGiftSentHelperListener mListener;

    private GroupGiftSentHelper() {
        // Subscribes once, when the singleton is first created. From then on cache change events
        // reach onUserInfoMemoryCacheChanged.
        UserRepository.getInstance().getEventBus().register(this);
    }

    public static GroupGiftSentHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GroupGiftSentHelper();
        }
        return sInstance;
    }

    public void setListener(GroupGiftSentHelperListener listener) {
        mListener = listener;
    }

    @Override
    public int getMsgType() {
        return MSG_TYPE;
    }

    @Override
    public List<Integer> getCustomMessageType() {
        return Collections.singletonList(Constants.TYPE_MO_LIAO_IM_GROUP_GIFT_SENT);
    }

    @Override
    public GroupGiftSentMessageInfo resolveMessageInfo(V2TIMMessage message) {
        // Any other custom type yields null, meaning this helper does not claim the message.
        if (IMSDKTUIKit.getInstance().resolveMessageCustomType(message).intValue() != Constants.TYPE_MO_LIAO_IM_GROUP_GIFT_SENT) {
            return null;
        }
        // The custom data is UTF-8 JSON. The TypeToken keeps the generic payload type, so Gson
        // fills GroupGiftSentData by field name.
        BaseNotify<GroupGiftSentData> notify = new Gson().fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                new TypeToken<BaseNotify<GroupGiftSentData>>() {
                }.getType());
        return new GroupGiftSentMessageInfo(notify.getData());
    }

    @Override
    public MessageCustomHolder createViewHolder(ViewGroup parent) {
        return new MessageCustomHolder(createView(parent));
    }

    @Override
    public boolean bindViewHolder(MessageCustomHolder holder, GroupGiftSentMessageInfo msgInfo, int position, List<Object> payloads) {
        // A new view is inflated on every bind, with attachToRoot false. addMessageContentView
        // below places it in the content frame.
        View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.app_message_group_gift_sent, holder.msgContentFrame, false);
        TextView contentTV = view.findViewById(R.id.tv_group_gift_content);
        TextView sendTV = view.findViewById(R.id.tv_group_gift_send);
        GroupGiftSentData data = msgInfo.getData();
        // The lambdas capture this message's data, so a rebound row gets new handlers for its new
        // message.
        contentTV.setOnClickListener(v -> {
            if (mListener != null) mListener.toUserHome(data.getSenderId());
        });
        sendTV.setOnClickListener(v -> {
            // The receiver id is passed even when allGiver is true; the listener decides by the
            // flag.
            if (mListener != null) mListener.toSentGift(data.getReceiverId(), data.getGiftId(), data.getGiftNum(), data.isAllGiver());
        });
        bindContent(contentTV, msgInfo);
        // Putting the same text view again replaces its old message. Weak keys let an entry vanish
        // once its view is no longer referenced elsewhere.
        mBoundViews.put(contentTV, msgInfo);
        holder.addMessageContentView(view);
        return true;
    }

    private void bindContent(TextView contentTV, GroupGiftSentMessageInfo msgInfo) {
        GroupGiftSentData data = msgInfo.getData();
        // Looks up sender and receiver in that order, so index 0 is the sender and 1 the receiver.
        // A user missing from the cache shows as the bare id, e.g. "1001".
        List<TUser> users = UserRepository.getInstance().getUserInfosNullable(Arrays.asList(data.getSenderId(), data.getReceiverId()));
        String sender = users.get(0) == null ? String.valueOf(data.getSenderId()) : users.get(0).getShowName();
        // For a gift to everybody the receiver is the localized "everybody" string, and the
        // looked-up receiver is ignored.
        String receiver = data.isAllGiver()
                ? contentTV.getContext().getString(R.string.app_im_group_gift_everybody)
                : users.get(1) == null ? String.valueOf(data.getReceiverId()) : users.get(1).getShowName();
        contentTV.setText(I18nUtil.formatString(contentTV.getContext().getString(R.string.app_im_group_gift_sent),
                sender, receiver, data.getGiftName(), data.getGiftNum()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        // Re-renders every remembered text view regardless of which user changed, so rows still on
        // screen pick up names that have arrived since.
        for (Map.Entry<TextView, GroupGiftSentMessageInfo> entry : mBoundViews.entrySet()) {
            bindContent(entry.getKey(), entry.getValue());
        }
    }

    public interface GroupGiftSentHelperListener {
        /**
         * Send the same gift: to the user, or to everybody when allGiver.
         */
        void toSentGift(long sentUserId, long giftId, int giftNum, boolean allGiver);

        void toUserHome(long userId);
    }

    /**
     * The payload data of a group gift message.
     */
    public static class GroupGiftSentData {
        /**
         * Filled by Gson from the payload's matching field names; there are no setters.
         */
        private long senderId;
        private long receiverId;
        private boolean allGiver;
        private long giftId;
        private String giftName;
        private int giftNum;

        public long getSenderId() {
            return senderId;
        }

        public long getReceiverId() {
            return receiverId;
        }

        public boolean isAllGiver() {
            return allGiver;
        }

        public long getGiftId() {
            return giftId;
        }

        public String getGiftName() {
            return giftName;
        }

        public int getGiftNum() {
            return giftNum;
        }
    }

    /**
     * Wraps the decoded payload and stamps MSG_TYPE, so the chat list routes it back to this
     * helper.
     */
    public static class GroupGiftSentMessageInfo extends MessageInfo {
        private final GroupGiftSentData data;

        public GroupGiftSentMessageInfo(GroupGiftSentData data) {
            this.data = data;
            setMsgType(MSG_TYPE);
        }

        public GroupGiftSentData getData() {
            return data;
        }
    }
}
