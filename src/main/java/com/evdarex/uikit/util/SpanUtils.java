package com.evdarex.uikit.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/**
 * Builds styled text for a TextView piece by piece: each set* call styles the piece appended last,
 * and create() puts the whole text into the view.
 */
public class SpanUtils {
    private final TextView mTextView;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private int mStart;

    private SpanUtils(TextView textView) {
        mTextView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        mStart = mBuilder.length();
        mBuilder.append(text);
        return this;
    }

    /**
     * Appends the drawable inline, aligned with the text baseline.
     */
    public SpanUtils appendImage(@DrawableRes int resId) {
        mStart = mBuilder.length();
        mBuilder.append(" ");
        mBuilder.setSpan(new ImageSpan(mTextView.getContext(), resId, ImageSpan.ALIGN_BASELINE), mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setForegroundColor(@ColorInt int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /**
     * size is in sp when isSp is true, else in pixels.
     */
    public SpanUtils setFontSize(int size, boolean isSp) {
        return setSpan(isSp ? new AbsoluteSizeSpan(SizeUtils.sp2px(size)) : new AbsoluteSizeSpan(size));
    }

    public SpannableStringBuilder create() {
        mTextView.setText(mBuilder);
        return mBuilder;
    }

    private SpanUtils setSpan(Object span) {
        mBuilder.setSpan(span, mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
