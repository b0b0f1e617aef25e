/*
 * Dialog fragment that trades the user's coin balance, passed in through newInstance, for
 * diamonds. The host activity must implement CoinExchangeDialogListener and gets the cancel and
 * confirm taps; the dialog never dismisses itself. onCreateDialog builds the view and then fetches
 * the exchange item that supplies the price. Until that item arrives, confirm does nothing and the
 * diamond preview stays at 0; on arrival the balance, intro and preview are filled in, using any
 * amount typed meanwhile. On confirm the amount must parse as a non-zero int whose price multiple
 * does not exceed the balance.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.LiaoBi2DiamondExchangeItemBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/**
 * @Description: 聊币兑换钻石
 */
public class CoinExchangeDialog extends DialogFragment {
    /**
     * Bundle key for the balance, so the value comes back with the fragment's arguments when it is
     * re-created.
     */
    private static final String ARG_COIN_NUM = "coin_num";

    /**
     * Balance read from the arguments in onCreate; compared with price times amount on confirm.
     */
    private double coinNum;
    private CoinExchangeDialogListener mListener;
    private TextView mTvCoin;
    private TextView mTvCoinIntroduce;
    private TextView mTvGetDiamond;
    private EditText mEtExchangeNum;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    /**
     * Exchange item from the server; null until the fetch succeeds, which keeps confirm inert and
     * the live preview unchanged.
     */
    private LiaoBi2DiamondExchangeItemBean liaoBi2DiamondExchangeItemBean;

    public static CoinExchangeDialog newInstance(double coinNum) {
        CoinExchangeDialog fragment = new CoinExchangeDialog();
        Bundle args = new Bundle();
        args.putDouble(ARG_COIN_NUM, coinNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was built without newInstance.
        Bundle args = requireArguments();
        coinNum = args.getDouble(ARG_COIN_NUM);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.app_dialog_coin_exchange, null);
        mTvCoin = view.findViewById(R.id.tv_coin);
        mEtExchangeNum = view.findViewById(R.id.et_exchange_num);
        mTvGetDiamond = view.findViewById(R.id.tv_get_diamond);
        mTvCoinIntroduce = view.findViewById(R.id.tv_coin_introduce);
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        mBtnConfirm = view.findViewById(R.id.btn_confirm);

        // The preview starts at 0 so it is not blank before the user types.
        mTvGetDiamond.setText(I18nUtil.formatString(getResources().getString(R.string.app_mywallet_get_exchange_num), 0));
        // onAttach runs before onCreateDialog, so mListener is already set when either button can
        // be tapped.
        mBtnCancel.setOnClickListener(v -> mListener.coinExchangeDialogCancel());
        mBtnConfirm.setOnClickListener(v -> {
            if (liaoBi2DiamondExchangeItemBean == null) {
                return;
            }
            // Empty text, non-digits and values beyond the int range all throw
            // NumberFormatException and get the same prompt as zero.
            int num;
            try {
                num = Integer.parseInt(mEtExchangeNum.getText().toString().trim());
            } catch (NumberFormatException e) {
                CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_mywallet_input_exchange_num));
                return;
            }
            if (num == 0) {
                CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_mywallet_input_exchange_num));
                return;
            }
            // Example: price 10 and amount 12 need 120, which exceeds a balance of 95.7, so the
            // not-enough toast shows.
            if (liaoBi2DiamondExchangeItemBean.getPrice()*num > coinNum) {
                CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_mywallet_exchange_not_enough_liaobi));
                return;
            }
            // Passing the checks only notifies the host; the exchange itself and dismissal are
            // left to it.
            mListener.coinExchangeDialogConfirm(liaoBi2DiamondExchangeItemBean, num);
        });
        mEtExchangeNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the preview on every edit; before the item loads, a valid number
                // leaves the preview as it was and the fetch callback fills it in later.
                int num;
                try {
                    num = Integer.parseInt(s.toString().trim());
                } catch (NumberFormatException e) {
                    mTvGetDiamond.setText(I18nUtil.formatString(getResources().getString(R.string.app_mywallet_get_exchange_num), 0));
                    return;
                }
                if (liaoBi2DiamondExchangeItemBean != null) {
                    mTvGetDiamond.setText(I18nUtil.formatString(getResources().getString(R.string.app_mywallet_get_exchange_num), liaoBi2DiamondExchangeItemBean.getPrice() * num));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The request is disposed through this fragment's lifecycle. A fetch error is only
        // toasted, so the dialog still opens with confirm inert because the item stays null.
        VoiceRepository.getInstance().getLiaoBi2DiamondExchangeItem()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(liaoBi2DiamondExchangeItemBean -> {
                    this.liaoBi2DiamondExchangeItemBean = liaoBi2DiamondExchangeItemBean;
                    mTvCoinIntroduce.setText(
                            I18nUtil.formatString(getResources().getString(R.string.app_mywallet_exchange_intro), liaoBi2DiamondExchangeItemBean.getPrice())
                    );
                    // The cast binds to coinNum alone, so the fraction is dropped before dividing
                    // by the price: a balance of 95.7 becomes 95.
                    mTvCoin.setText(String.valueOf((long) coinNum / liaoBi2DiamondExchangeItemBean.getPrice()));
                    int prevNum;
                    try {
                        // Re-applies the preview for text typed before the item arrived; empty or
                        // invalid text keeps the initial 0.
                        prevNum = Integer.parseInt(mEtExchangeNum.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    mTvGetDiamond.setText(I18nUtil.formatString(getResources().getString(R.string.app_mywallet_get_exchange_num), prevNum * liaoBi2DiamondExchangeItemBean.getPrice()));
                }, CentralHub.getService(IToast.class)::toastThrowable);
        // The AlertDialog built on the activity supplies the window that onStart styles.
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the context.
            mListener = ((CoinExchangeDialogListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement CoinExchangeDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateDialog has run by onStart, so a dialog is expected; requireNonNull turns a
        // missing one into an immediate exception.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        //使透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Width is a fixed 340.67dp converted to pixels, height wraps the content, and the dim
        // behind is 0.3; applied only when the window returns attributes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (null != layoutParams) {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = SizeUtils.dp2px(340.67f);
            layoutParams.dimAmount = 0.3f;

            window.setAttributes(layoutParams);
        }
    }

    public interface CoinExchangeDialogListener {
        /**
         * 取消
         */
        void coinExchangeDialogCancel();

        /**
         * 确定
         */
        void coinExchangeDialogConfirm(LiaoBi2DiamondExchangeItemBean item, int num);
    }
}
