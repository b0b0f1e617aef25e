package com.evdarex.sliao.ui.widget.announcement;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The announcement strip of the chat and call screens: one line that scrolls as a marquee, hidden
 * while there is no text.
 */
public class ChatAnnouncementView extends AppCompatTextView {

    public ChatAnnouncementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    public void setContent(String content) {
        setText(content);
        setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
    }
}
