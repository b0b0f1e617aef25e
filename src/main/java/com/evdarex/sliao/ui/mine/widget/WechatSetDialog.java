/*
 * Dialog that edits a WeChat id and a price, pre-filled from the InfoBean it is given. On confirm
 * it first checks the id length and parses the price on the device. It then fetches the server's
 * allowed price range and passes the id and price to the Listener only when the price lies in that
 * range; otherwise it shows the reason in the tip view. The Activity passed in must also be a
 * LifecycleOwner, because the range request is bound to its ON_DESTROY.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class WechatSetDialog extends BaseDialog {
    /**
     * Kept so the click handler can cast it to LifecycleOwner and tie the price-range request to
     * the activity's lifetime.
     */
    private Activity baseContext;
    private final InfoBean mInfo;

    public WechatSetDialog(@NonNull Activity baseContext,
                           @NonNull InfoBean info) {
        super(baseContext);
        this.baseContext = baseContext;
        mInfo = info;
    }

    /**
     * Called only after both the length check and the server range check pass. This class never
     * dismisses itself, so closing the dialog is up to the implementation.
     */
    public interface Listener {
        void onConfirm(@NonNull WechatSetDialog dialog, @NonNull String wechat, long price);
    }

    private EditText wechatET;
    private EditText priceET;
    private TextView tipTV;
    private Button confirmBTN;
    private Listener mListener;

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        wechatET = findViewById(R.id.et_wechat);
        priceET = findViewById(R.id.et_price);
        tipTV = findViewById(R.id.tv_tip);
        confirmBTN = findViewById(R.id.btn_confirm);

        wechatET.setText(mInfo.getWechat());
        // Typing is limited to ASCII letters, digits, '-' and '_'. Reporting a visible-password
        // input type asks the keyboard for plain text entry.
        wechatET.setKeyListener(new DigitsKeyListener(LanguageUtils.getAppContextLanguage()) {
            @Override
            protected char[] getAcceptedChars() {
                return "-_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        });
        // The 20-character cap matches the upper bound checked on confirm, so only the lower bound
        // of 6 can fail there.
        wechatET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The price is pre-filled only when both the id and the price exist. For example, a saved
        // price with a null id leaves the field empty.
        priceET.setText((mInfo.getWechat() == null || mInfo.getPrice() == null) ? null : mInfo.getPrice().toString());
        priceET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            final String wechat = wechatET.getEditableText().toString().trim();
            // Length is measured after trimming, so "abc12" (5 characters) is rejected even if
            // spaces were typed around it.
            if (wechat.length() < 6 || wechat.length() > 20) {
                tipTV.setText(R.string.app_dialog_wechat_set_tip_wechat_error);
                return;
            }
            final String priceStr = priceET.getEditableText().toString().trim();
            final long price;
            try {
                // An empty field or any non-numeric text throws here and shows the first price
                // error instead of sending a request.
                price = Long.parseLong(priceStr);
            } catch (NumberFormatException e) {
                tipTV.setText(R.string.app_dialog_wechat_set_tip_price_error1);
                return;
            }
            // The range is fetched again on every click rather than cached, so each confirmation
            // checks against the current server config.
            CommonRepository.getInstance().getWxPriceConfig()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) baseContext, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(wxPriceBean -> {
                        // A null config ends the click silently, with no tip shown and no
                        // callback.
                        if (wxPriceBean != null) {
                            Long minPrice = wxPriceBean.getMinPrice();
                            Long maxPrice = wxPriceBean.getMaxPrice();
                            // Fallback bounds are used when the config leaves a field out. For
                            // example, with min missing, a price of 50 is checked against 100 and
                            // rejected.
                            maxPrice = maxPrice == null ? 29990L : maxPrice;
                            minPrice = minPrice == null ? 100L : minPrice;
                            if (price < minPrice || price > maxPrice) {
                                String priceStr1 = Utils.getApp().getString(R.string.app_dialog_wechat_set_tip_price_error);
                                // The error text is filled with the bounds actually applied,
                                // fallbacks included.
                                String priceStr2 = I18nUtil.formatString(priceStr1, minPrice, maxPrice);
                                tipTV.setText(priceStr2);
                                return;
                            }
                            if (mListener != null) {
                                mListener.onConfirm(this, wechat, price);
                            }
                        }
                    }, CentralHub.getService(IToast.class)::toastThrowable);

        });
    }

    /**
     * Replaces any earlier listener; only one is notified.
     */
    public void setListener(@NonNull Listener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_wechat_set;
    }
}
