package com.evdarex.sliao.ui.im2;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.ui.user.bean.HeartImageAndVideoBean;
import com.evdarex.uikit.util.ImageUtil;
import com.qingheapp.live.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.Collections;
import java.util.List;

/**
 * The card of the other user shown at the top of a chat; it is no IM message. The picture opens
 * in the preview, the name opens the user's home, "album" the user's album.
 */
public class UserCardVirtualHelper extends BaseHelper<UserCardVirtualHelper.UserCardMessageInfo, MessageCustomHolder, Pair<Long, Long>> {
    private static UserCardVirtualHelper sInstance;
    private UserCardVirtualHelperListener mListener;

    private UserCardVirtualHelper() {
    }

    public static UserCardVirtualHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UserCardVirtualHelper();
        }
        return sInstance;
    }

    public void setListener(UserCardVirtualHelperListener listener) {
        mListener = listener;
    }

    @Override
    public int getMsgType() {
        return 100014;
    }

    /**
     * first: the own user, second: the user of the card.
     */
    @Override
    public UserCardMessageInfo resolveMessageInfo(Pair<Long, Long> users) {
        return new UserCardMessageInfo(users.second);
    }

    @Override
    public MessageCustomHolder createViewHolder(ViewGroup parent) {
        return new MessageCustomHolder(createView(parent));
    }

    @Override
    public boolean bindViewHolder(MessageCustomHolder holder, UserCardMessageInfo msgInfo, int position, List<Object> payloads) {
        View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.chat_message_user_card, holder.msgContentFrame, false);
        ImageView avatarIV = view.findViewById(R.id.iv_avatar);
        TextView nameTV = view.findViewById(R.id.tv_name);
        TextView infoTV = view.findViewById(R.id.tv_info);
        long userId = msgInfo.getUserId();
        TUser user = UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(userId)).get(0);
        if (user != null) {
            nameTV.setText(user.getShowName());
            infoTV.setText(user.getSign());
            ImageUtil.getInstance().loadAvatar(avatarIV.getContext(),
                    CentralHub.getService(IResourcePathProvider.class).buildFileFullUrl(user.getPortrait()), avatarIV, null);
            avatarIV.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.toLookPhoto(Collections.singletonList(new HeartImageAndVideoBean(user.getPortrait(), null)), userId, 0);
                }
            });
        }
        nameTV.setOnClickListener(v -> {
            if (mListener != null) mListener.toUserHome(userId);
        });
        view.findViewById(R.id.tv_album).setOnClickListener(v -> {
            if (mListener != null) mListener.toUserAlbum(userId);
        });
        holder.addMessageContentView(view);
        return true;
    }

    public interface UserCardVirtualHelperListener {
        void toUserHome(long userId);

        void toUserAlbum(long userId);

        void toLookPhoto(List<HeartImageAndVideoBean> list, long userId, int position);
    }

    public static class UserCardMessageInfo extends MessageInfo {
        private final long userId;

        UserCardMessageInfo(long userId) {
            this.userId = userId;
            setMsgType(100014);
        }

        public long getUserId() {
            return userId;
        }
    }
}
