/*
 * Styles itself in the constructor as a small centred badge and turns a price factor into a
 * percentage off in setDiscount.
 */
package com.evdarex.sliao.ui.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evdarex.core.utils.I18nUtil;
import com.qingheapp.live.R;

/**
 * Badge that shows a gift discount: a price factor of 0.8 reads "20% off".
 */
public class DiscountView extends AppCompatTextView {

    public DiscountView(Context context) {
        this(context, null);
    }

    public DiscountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setTextColor(getResources().getColor(R.color.chat_discount_text));
        setBackgroundResource(R.drawable.chat_discount_bg);
    }

    public void setDiscount(float discount) {
        // Math.round((1 - 0.8) * 100) gives 20. A factor of 1 gives 0 and a factor of 0.75 gives
        // 25; each result goes into the chat_discount format.
        setText(I18nUtil.formatString(getContext().getString(R.string.chat_discount), Math.round((1 - discount) * 100)));
    }
}
