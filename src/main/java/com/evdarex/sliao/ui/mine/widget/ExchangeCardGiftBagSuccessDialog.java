/*
 * Shows a title and gift name handed in by the caller; confirm, its only action, closes it.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Tells the user which gift bag the exchange code gave; the items are in the backpack.
 */
public class ExchangeCardGiftBagSuccessDialog extends BaseDialog {
    /**
     * Both texts are fixed at construction and copied into the views when the dialog's view is
     * created. A null value shows as empty text.
     */
    private final String mTitle;
    private final String mGiftName;

    public ExchangeCardGiftBagSuccessDialog(@NonNull Activity activity, String title, String giftName) {
        super(activity);
        mTitle = title;
        mGiftName = giftName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_exchange_card_gift_bag_success;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        ((TextView) findViewById(R.id.tv_gift_name)).setText(mGiftName);
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> dismiss());
    }
}
