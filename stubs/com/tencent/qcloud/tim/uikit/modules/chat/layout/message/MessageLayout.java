/*
 * Lists messages and binds only text, image and voice items itself. Any other type, such as video
 * or file, falls into the text branch and shows its extra text, while the library has its own rows
 * for video and file messages.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IBaseViewHolder;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageAudioHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the chat UI library's message list. Each row is the shell of MessageCustomHolder;
// the app's chat listeners make and bind the holders of their own item types, and the list binds
// text, image and voice items itself.
public class MessageLayout extends RecyclerView {
    private final List<MessageInfo> mMessages = new ArrayList<>();
    private final Adapter mAdapter = new Adapter();
    private OnItemLongClickListener mOnItemLongClickListener;

    public MessageLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(mAdapter);
    }

    public void setOnItemClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public boolean containsMessage(String id) {
        for (MessageInfo info : mMessages) {
            if (info.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void addMessage(MessageInfo info) {
        mMessages.add(info);
        mAdapter.notifyItemInserted(mMessages.size() - 1);
        scrollToPosition(mMessages.size() - 1);
    }

    public void updateMessage(MessageInfo info) {
        int index = mMessages.indexOf(info);
        if (index >= 0) {
            mAdapter.notifyItemChanged(index);
        }
    }

    public void removeMessage(MessageInfo info) {
        int index = mMessages.indexOf(info);
        if (index >= 0) {
            mMessages.remove(index);
            mAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Copy (text items) and delete; delete removes the message from the user's IM storage too.
     */
    public void showItemPopMenu(int position, MessageInfo messageInfo, View view) {
        // The menu here has copy and delete only. The library's long-press menu also lets the user
        // recall their own recent messages.
        PopupMenu menu = new PopupMenu(getContext(), view);
        if (messageInfo.getMsgType() == MessageInfo.MSG_TYPE_TEXT && messageInfo.getExtra() != null) {
            menu.getMenu().add(R.string.tuikit_copy).setOnMenuItemClickListener(item -> {
                ClipboardManager clipboard = getContext().getSystemService(ClipboardManager.class);
                clipboard.setPrimaryClip(ClipData.newPlainText("", messageInfo.getExtra().toString()));
                return true;
            });
        }
        menu.getMenu().add(R.string.tuikit_delete).setOnMenuItemClickListener(item -> {
            TUIKit.getIMSDK().deleteMessageFromLocalStorage(messageInfo.getTimMessage(), new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    removeMessage(messageInfo);
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
            return true;
        });
        menu.show();
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mMessages.get(position).getMsgType();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            for (TUIChatControllerListener listener : TUIKit.getChatListeners()) {
                IBaseViewHolder holder = listener.createCommonViewHolder(parent, viewType);
                if (holder instanceof MessageCustomHolder) {
                    return (ViewHolder) holder;
                }
            }
            View shell = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_adapter_item_content, parent, false);
            return viewType == MessageInfo.MSG_TYPE_AUDIO ? new MessageAudioHolder(shell) : new MessageCustomHolder(shell);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            MessageInfo info = mMessages.get(position);
            MessageCustomHolder row = (MessageCustomHolder) holder;
            if (payloads.isEmpty()) {
                row.layoutViews(info, position, mOnItemLongClickListener);
            }
            for (TUIChatControllerListener listener : TUIKit.getChatListeners()) {
                if (listener.bindCommonViewHolder(row, info, position, payloads)) {
                    return;
                }
            }
            if (!payloads.isEmpty()) {
                return;
            }
            if (info.getMsgType() == MessageInfo.MSG_TYPE_AUDIO && row instanceof MessageAudioHolder) {
                ((MessageAudioHolder) row).bindAudio(info);
            } else if (info.getMsgType() == MessageInfo.MSG_TYPE_IMAGE) {
                ImageView image = new ImageView(getContext());
                int size = ScreenUtil.getPxByDp(120);
                image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Only the local path of the image element is loaded. The library's image rows
                // first download the thumbnail of a received image that has no local file.
                Glide.with(image).load(info.getTimMessage().getImageElem().getPath()).into(image);
                row.addMessageContentView(image);
            } else {
                TextView text = new TextView(getContext());
                text.setText(info.getExtra() == null ? "" : info.getExtra().toString());
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                text.setTextColor(info.isSelf() ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.tuikit_text_other));
                text.setBackgroundResource(info.isSelf() ? R.drawable.tuikit_bubble_self : R.drawable.tuikit_bubble_other);
                row.addMessageContentView(text);
            }
        }
    }

    /**
     * Taps and long presses on a row, as PrivateChatActivity handles them.
     */
    public interface OnItemLongClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        void onUserIconLongClick(View view, int position, MessageInfo messageInfo);

        void onFailedStateViewClick(View view, int position, MessageInfo messageInfo);
    }
}
