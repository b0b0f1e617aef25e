package com.evdarex.sliao.ui.im2;

import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Shared part of the helpers whose messages are a text notice: the payload is the notify envelope
 * with a JSON "data" object; the bubble shows the text of {@link #getContent}, in which links
 * (HTML &lt;a href&gt;) go to {@link #onLink}. In-app links are "app://destination?id=…".
 */
abstract class NoticeHelper extends BaseCustomHelper<NoticeHelper.NoticeMessageInfo, MessageCustomHolder> {
    private final int msgType;
    private final List<Integer> customTypes;

    NoticeHelper(int msgType, Integer... customTypes) {
        this.msgType = msgType;
        this.customTypes = Arrays.asList(customTypes);
    }

    @Override
    public int getMsgType() {
        return msgType;
    }

    @Override
    public List<Integer> getCustomMessageType() {
        return customTypes;
    }

    /**
     * Null for a message of another type.
     */
    @Override
    public NoticeMessageInfo resolveMessageInfo(V2TIMMessage message) {
        Integer type = IMSDKTUIKit.getInstance().resolveMessageCustomType(message);
        if (type == null || !customTypes.contains(type)) {
            return null;
        }
        BaseNotify<JsonObject> notify = new Gson().fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                new TypeToken<BaseNotify<JsonObject>>() {
                }.getType());
        return new NoticeMessageInfo(msgType, type, notify.getData() == null ? new JsonObject() : notify.getData());
    }

    @Override
    public MessageCustomHolder createViewHolder(ViewGroup parent) {
        return new MessageCustomHolder(createView(parent));
    }

    @Override
    public boolean bindViewHolder(MessageCustomHolder holder, NoticeMessageInfo msgInfo, int position, List<Object> payloads) {
        View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.chat_message_notice, holder.msgContentFrame, false);
        TextView contentTV = view.findViewById(R.id.tv_content);
        contentTV.setText(linkify(msgInfo, getContent(contentTV, msgInfo)));
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        contentTV.setOnClickListener(v -> onClick(msgInfo));
        holder.addMessageContentView(view);
        return true;
    }

    /**
     * The text of the bubble; by default the "content" of the payload as HTML.
     */
    protected CharSequence getContent(TextView contentTV, NoticeMessageInfo info) {
        return Html.fromHtml(info.getString("content"));
    }

    /**
     * The bubble (outside its links) was tapped.
     */
    protected void onClick(NoticeMessageInfo info) {
    }

    /**
     * A link of the text was tapped.
     */
    protected void onLink(NoticeMessageInfo info, Uri uri, String text) {
    }

    private CharSequence linkify(NoticeMessageInfo info, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            String linkText = builder.subSequence(start, end).toString();
            Uri uri = Uri.parse(span.getURL());
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    onLink(info, uri, linkText);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Utils.getApp().getResources().getColor(R.color.chat_link));
                    ds.setUnderlineText(false);
                }
            }, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The "id" parameter of an in-app link, or 0.
     */
    static long idOf(Uri uri) {
        String id = uri.getQueryParameter("id");
        return id == null ? 0 : Long.parseLong(id);
    }

    /**
     * The user of the one-to-one conversation the message belongs to.
     */
    static long peerUserId(MessageInfo info) {
        return IDConverterUtil.getUserIdByIMId(info.getTimMessage().getUserID());
    }

    public static class NoticeMessageInfo extends MessageInfo {
        private final int customType;
        private final JsonObject data;

        NoticeMessageInfo(int msgType, int customType, JsonObject data) {
            this.customType = customType;
            this.data = data;
            setMsgType(msgType);
        }

        public int getCustomType() {
            return customType;
        }

        public String getString(String key) {
            JsonElement e = data.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public long getLong(String key) {
            JsonElement e = data.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        }

        public boolean getBoolean(String key) {
            JsonElement e = data.get(key);
            return e != null && !e.isJsonNull() && e.getAsBoolean();
        }
    }
}
