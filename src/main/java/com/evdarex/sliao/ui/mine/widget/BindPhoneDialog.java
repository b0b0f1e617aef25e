/*
 * Dialog that binds a phone number to the current account: the user types a number, requests a
 * verification code through the countdown control, then submits the number and code. getCode
 * checks the number and starts the countdown before sending the request. If the server asks for a
 * captcha, the countdown is stopped, a captcha is fetched and shown in a LoginCodeDialog, and
 * loginCodeDialogSuccess restarts the countdown once that dialog reports the code was sent. The
 * confirm button calls bindPhone and dismisses only on a true result. The subscriptions are bound
 * to the host activity, so the host must be a LifecycleOwner and, for the captcha step, a
 * BaseActivity.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.KeyboardUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.mine.BindPhoneActivity;
import com.evdarex.sliao.ui.widget.LoginCodeDialog;
import com.evdarex.sliao.util.CustomerServiceHelper;
import com.evdarex.sliao.util.ValidUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.view.CountdownTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class BindPhoneDialog extends BaseDialog implements LoginCodeDialog.LoginCodeDialogListener{
    private static final String FRAGMENT_TAG_PREFIX = BindPhoneActivity.class.getName() + '_';
    /**
     * Tag under which the captcha dialog is added; showCaptchaDialog looks it up so a second copy
     * is not stacked on an open one.
     */
    private static final String FRAGMENT_TAG_CAPTCHA = FRAGMENT_TAG_PREFIX + "captcha";
    private Disposable mDisposable;

    private TextView linkCustomTV;
    private ImageView explainIconIV;
    private TextView giftExplainTV;
    private View explainCloseVW;

    private EditText inputChangeCodeET;
    private EditText et_input_yzm;
    private Button confirmBTN;
    /**
     * Notified on dismiss through the wrapper installed by setOnDismissListener; may be null, and
     * is read only at dismiss time.
     */
    private ExchangeCardGiftBagDialogListener mListener;
    /**
     * Started before each code request and stopped on every failure path, so it runs only while a
     * code is taken to be on its way.
     */
    private CountdownTextView mCtvCode;

    public BindPhoneDialog(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * The phone is trimmed before validation; an invalid number only shows a toast and leaves the
     * countdown idle.
     */
    private void getCode() {
        String phone = inputChangeCodeET.getText().toString().trim();
        if (!ValidUtil.isValidMobile(phone)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_bind_phone_input_correct_phone);
            return;
        }
        mCtvCode.start();
        // Null captcha arguments make this a plain code request; the subscription is disposed at
        // the activity's ON_DESTROY, and the cast requires the activity to be a LifecycleOwner.
        CommonRepository.getInstance().getVerify(phone, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) getActivity(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    CentralHub.getService(IToast.class).toastInfo(getContext().getString(R.string.app_login_code_send_success));
                }, e -> {
                    // code 6: a captcha has to be solved before the code is sent
                    if ((e instanceof ApiException) && ((ApiException) e).getCode() == HttpResponseBaseBean.RESPONSE_CODE_NEED_CAPTCHA) {
                        // The countdown was started before the first request, so doFinally stops
                        // it whether the captcha fetch succeeds or fails; a fetch error only shows
                        // a toast.
                        CommonRepository.getInstance().getCaptcha()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(() -> mCtvCode.stop())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) getActivity(), Lifecycle.Event.ON_DESTROY)))
                                .subscribe(bean -> showCaptchaDialog(phone, bean), CentralHub.getService(IToast.class)::toastThrowable);
                    } else {
                        // Any other failure, including errors that are not ApiException, stops the
                        // countdown so the user can ask again.
                        mCtvCode.stop();
                        CentralHub.getService(IToast.class).toastThrowable(e);
                    }
                });
    }

    /**
     * The cast requires a BaseActivity host. When a dialog with the captcha tag already exists
     * nothing is shown, and showNow commits at once, so the very next lookup already finds the new
     * dialog.
     */
    private void showCaptchaDialog(String phone, CaptchaBean captcha) {
        FragmentManager fm = ((BaseActivity) super.getActivity()).getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_CAPTCHA);
        if (fragment == null) {
            LoginCodeDialog.newInstance(phone, captcha)
                    .showNow(fm, FRAGMENT_TAG_CAPTCHA);
        }
    }

    @Override
    public void loginCodeDialogSuccess(LoginCodeDialog dialog) {
        CentralHub.getService(IToast.class).toastInfo(getContext().getString(R.string.app_login_code_send_success));
        mCtvCode.start();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mCtvCode = findViewById(R.id.ctv_code);
        // Label while counting, e.g. 59 seconds left renders as (59s).
        mCtvCode.setCountdownTextGenerator(tv -> "(" + tv.getCurrentSecond() +'s' + ")");
        mCtvCode.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                getCode();
            }
        });
        linkCustomTV = findViewById(R.id.tv_link_custom);
        explainIconIV = findViewById(R.id.iv_explain_icon);
        giftExplainTV = findViewById(R.id.tv_gift_explain);
        explainCloseVW = findViewById(R.id.vw_explain_close);
        inputChangeCodeET = findViewById(R.id.et_input_change_code);
        et_input_yzm = findViewById(R.id.et_input_yzm);
        confirmBTN = findViewById(R.id.btn_confirm);

        // Tapping empty space in the root layout closes the keyboard opened for the phone field.
        findViewById(R.id.cl_root).setOnClickListener((ThrottleClickListener) v ->
            KeyboardUtils.hideSoftInput(inputChangeCodeET));
        linkCustomTV.setOnClickListener((ThrottleClickListener) v ->
                CustomerServiceHelper.getInstance().toService(mActivity, null));
        // The icon reveals the explanation text together with the close overlay; tapping the
        // overlay hides both again.
        explainIconIV.setOnClickListener((ThrottleClickListener) v -> {
            explainCloseVW.setVisibility(View.VISIBLE);
            giftExplainTV.setVisibility(View.VISIBLE);
        });
        explainCloseVW.setOnClickListener((ThrottleClickListener) v -> {
            explainCloseVW.setVisibility(View.GONE);
            giftExplainTV.setVisibility(View.GONE);
        });
        // Only emptiness is checked here. The phone text is trimmed, as in getCode.
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            KeyboardUtils.hideSoftInput(inputChangeCodeET);
            String phone = inputChangeCodeET.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                CentralHub.getService(IToast.class).toastInfo("请输入手机号码");
                return;
            }
            // The code is read as typed, without trimming, and is checked only for emptiness.
            String code = et_input_yzm.getText().toString();
            if (TextUtils.isEmpty(code)) {
                CentralHub.getService(IToast.class).toastInfo("请输入验证码");
                return;
            }
            // Scoped with AutoDispose's default event for the activity's current lifecycle state,
            // not the fixed ON_DESTROY used in getCode.
            SelfRepository.getInstance().bindPhone(phone,code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) getActivity())))
                    .subscribe(success -> {
                        // A false result leaves the dialog open with no message; request errors
                        // reach the toastThrowable handler instead.
                        if (success) {
                            CentralHub.getService(IToast.class).toastInfo(R.string.app_bind_phone_bind_success);
                            dismiss();
                        }
                    }, CentralHub.getService(IToast.class)::toastThrowable);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_bind_phone;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss(dialog);
            }
            if (mListener != null) {
                mListener.exchangeCardGiftBagDialogClose();
            }
        });
    }

    public void setListener(ExchangeCardGiftBagDialogListener listener) {
        mListener = listener;
    }

    public interface ExchangeCardGiftBagDialogListener {
        /**
         * Sent on each dismiss once setOnDismissListener has installed the wrapper.
         */
        void exchangeCardGiftBagDialogClose();
        void exchangeCardGiftBagDialogSuccess(int type, String name);
    }

}
