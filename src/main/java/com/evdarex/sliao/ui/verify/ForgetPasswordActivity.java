/*
 * Password-recovery screen: it validates the typed phone number, asks the server for an SMS code
 * and, on success, opens the code-login screen for that phone. When the server answers that a
 * captcha is needed, a captcha is fetched and shown in a LoginCodeDialog. That dialog reports back
 * through loginCodeDialogSuccess, which opens the same code screen.
 */
package com.evdarex.sliao.ui.verify;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.LoginCodeDialog;
import com.evdarex.sliao.util.ValidUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Forgotten password: the server has no reset, so the user gets an SMS code for the phone and
 * logs in with it on the code screen.
 */
public class ForgetPasswordActivity extends BaseActivity implements LoginCodeDialog.LoginCodeDialogListener {
    /**
     * Tag used to find a captcha dialog that is already shown, so a second one is not added.
     */
    private static final String FRAGMENT_TAG_CAPTCHA = ForgetPasswordActivity.class.getName() + "_captcha";

    private EditText phoneET;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_forget_password;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        phoneET = findViewById(R.id.et_phone);
        findViewById(R.id.iv_back).setOnClickListener((ThrottleClickListener) v -> finish());
        findViewById(R.id.btn_get_verify_code).setOnClickListener((ThrottleClickListener) v -> sendCode());
    }

    /**
     * Order: validate, show loading, request the code. Success navigates on, the captcha error
     * starts a second request, and any other error is shown.
     */
    private void sendCode() {
        String phone = phoneET.getText().toString().trim();
        // An invalid number stops here with a notice; no request starts and no loading indicator
        // appears.
        if (!ValidUtil.isValidMobile(phone)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_login_mobile_wrong);
            return;
        }
        CentralHub.getService(ILoading.class).showLoading();
        CommonRepository.getInstance().getVerify(phone, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_login_code_send_success));
                    // The phone passed on is the trimmed value that passed validation.
                    RouterImpl.getInstance().toLoginCode(this, phone);
                }, e -> {
                    // code 6: a captcha has to be solved before the code is sent
                    if (e instanceof ApiException && ((ApiException) e).getCode() == HttpResponseBaseBean.RESPONSE_CODE_NEED_CAPTCHA) {
                        // No loading indicator is shown for this captcha request; the one above
                        // was hidden when the first chain ended.
                        CommonRepository.getInstance().getCaptcha()
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(captcha -> {
                                    // Skips showing when a dialog with this tag is already
                                    // attached, for example after repeated taps. showNow adds it
                                    // at once, so the next check already sees it.
                                    if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAPTCHA) == null) {
                                        LoginCodeDialog.newInstance(phone, captcha).showNow(getSupportFragmentManager(), FRAGMENT_TAG_CAPTCHA);
                                    }
                                }, CentralHub.getService(IToast.class)::toastThrowable);
                    } else {
                        CentralHub.getService(IToast.class).toastThrowable(e);
                    }
                });
    }

    /**
     * Called by the captcha dialog on success. It shows the same notice as a direct send and opens
     * the code screen for the phone the dialog was created with.
     */
    @Override
    public void loginCodeDialogSuccess(LoginCodeDialog dialog) {
        CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_login_code_send_success));
        RouterImpl.getInstance().toLoginCode(this, dialog.getPhone());
    }
}
