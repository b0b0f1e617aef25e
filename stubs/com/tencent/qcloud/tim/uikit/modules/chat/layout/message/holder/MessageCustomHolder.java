package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qingheapp.live.R;
import com.tencent.qcloud.tim.uikit.base.IBaseViewHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

// Stand-in for the chat UI library's message row holder over the layout message_adapter_item_content:
// avatars on both sides, the send-failed mark, the content frame the item's own view goes into,
// and the read / unplayed-voice marks. The app's own holders extend it.
public class MessageCustomHolder extends RecyclerView.ViewHolder implements IBaseViewHolder {
    public final ImageView leftUserIcon;
    public final ImageView rightUserIcon;
    public final LinearLayout msgContentLinear;
    public final TextView statusText;
    public final FrameLayout msgContentFrame;
    public final TextView isReadText;
    public final TextView unreadAudioText;

    public MessageCustomHolder(View itemView) {
        // The super call goes straight to RecyclerView.ViewHolder, whereas the library's custom
        // holder extends its content holder.
        super(itemView);
        leftUserIcon = itemView.findViewById(R.id.tuikit_msg_left_avatar);
        rightUserIcon = itemView.findViewById(R.id.tuikit_msg_right_avatar);
        msgContentLinear = itemView.findViewById(R.id.tuikit_msg_content_ll);
        statusText = itemView.findViewById(R.id.tuikit_msg_status);
        msgContentFrame = itemView.findViewById(R.id.tuikit_msg_content_fl);
        isReadText = itemView.findViewById(R.id.tuikit_msg_is_read);
        unreadAudioText = itemView.findViewById(R.id.tuikit_msg_audio_unread);
    }

    public void addMessageContentView(View view) {
        msgContentFrame.removeAllViews();
        msgContentFrame.addView(view);
    }

    /**
     * Puts the row on its side, shows the failed mark and empties the content frame before the item
     * is bound.
     */
    public void layoutViews(MessageInfo info, int position, MessageLayout.OnItemLongClickListener listener) {
        // Loads no avatar picture, nickname or message time, unlike the library's holder, which
        // fills these from the message while laying out the row.
        boolean self = info.isSelf();
        leftUserIcon.setVisibility(self ? View.GONE : View.VISIBLE);
        rightUserIcon.setVisibility(self ? View.VISIBLE : View.GONE);
        msgContentLinear.setGravity((self ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        statusText.setVisibility(info.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
        isReadText.setVisibility(View.GONE);
        unreadAudioText.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = msgContentFrame.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        msgContentFrame.setLayoutParams(params);
        msgContentFrame.removeAllViews();
        msgContentFrame.setOnClickListener(null);
        if (listener == null) {
            return;
        }
        View.OnClickListener iconClick = v -> listener.onUserIconClick(v, position, info);
        View.OnLongClickListener iconLongClick = v -> {
            listener.onUserIconLongClick(v, position, info);
            return true;
        };
        leftUserIcon.setOnClickListener(iconClick);
        rightUserIcon.setOnClickListener(iconClick);
        leftUserIcon.setOnLongClickListener(iconLongClick);
        rightUserIcon.setOnLongClickListener(iconLongClick);
        msgContentFrame.setOnLongClickListener(v -> {
            listener.onMessageLongClick(v, position, info);
            return true;
        });
        statusText.setOnClickListener(v -> listener.onFailedStateViewClick(v, position, info));
    }
}
