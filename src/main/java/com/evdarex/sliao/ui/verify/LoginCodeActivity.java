/*
 * Code-login screen for one phone number: the user types the SMS code, and the login button hands
 * the phone and code to LoginManager. The phone comes from createBundle and is saved in the
 * instance state, so a recreated activity keeps it. A countdown view gates resending: sendCode
 * restarts it and requests a new code, and stops it again on any failure. A captcha error opens a
 * LoginCodeDialog, whose success callback restarts the countdown.
 */
package com.evdarex.sliao.ui.verify;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.LoginManager;
import com.evdarex.sliao.ui.widget.LoginCodeDialog;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.view.CountdownTextView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * SMS-code entry: the code sent to the phone logs the user in. The code can be sent again once
 * the countdown ends (through the captcha dialog when the server asks for one).
 */
public class LoginCodeActivity extends BaseActivity implements LoginCodeDialog.LoginCodeDialogListener {
    private static final String NAME = LoginCodeActivity.class.getName();
    private static final String EXT_PHONE = NAME + ".phone";
    /**
     * Tag used to find a captcha dialog that is already shown, so a second one is not added.
     */
    private static final String FRAGMENT_TAG_CAPTCHA = NAME + "_captcha";

    private String mPhone;
    private EditText codeET;
    private Button loginBTN;
    private CountdownTextView resendCTV;

    /**
     * Builds the launch extras, with the phone stored under the private key.
     */
    public static Bundle createBundle(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString(EXT_PHONE, phone);
        return bundle;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // A saved state takes precedence over the intent; onSaveInstanceState stores the phone
        // under the same key.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mPhone = args != null ? args.getString(EXT_PHONE) : null;
        // Without a phone no code can be sent or checked, so the screen closes.
        if (mPhone == null) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXT_PHONE, mPhone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_login_code;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        TextView phoneTV = findViewById(R.id.tv_phone);
        codeET = findViewById(R.id.et_code);
        loginBTN = findViewById(R.id.btn_login);
        resendCTV = findViewById(R.id.ctv_resend);
        phoneTV.setText(I18nUtil.formatString(getString(R.string.app_login_code_sent_to), mPhone));
        findViewById(R.id.iv_back).setOnClickListener((ThrottleClickListener) v -> finish());
        codeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled as soon as the trimmed text is non-empty; no length or digit check
                // happens here.
                loginBTN.setEnabled(s.toString().trim().length() > 0);
            }
        });
        // Starts disabled because the field is empty when the screen opens.
        loginBTN.setEnabled(false);
        loginBTN.setOnClickListener((ThrottleClickListener) v ->
                LoginManager.getInstance().loginByPhoneCode(this, mPhone, codeET.getText().toString().trim()));
        // The countdown text is rebuilt from the current second through a localized pattern.
        resendCTV.setCountdownTextGenerator(tv -> I18nUtil.formatString(getString(R.string.app_login_code_resend_countdown), tv.getCurrentSecond()));
        resendCTV.setOnClickListener((ThrottleClickListener) v -> sendCode());
        // The code was sent just before this screen opened.
        resendCTV.start();
    }

    private void sendCode() {
        // The countdown starts before the request rather than on its reply, and the error branch
        // below stops it again.
        resendCTV.start();
        CommonRepository.getInstance().getVerify(mPhone, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_login_code_send_success)), e -> {
                    // Every failure, captcha or not, stops the countdown started at the top of
                    // sendCode.
                    resendCTV.stop();
                    // code 6: a captcha has to be solved before the code is sent
                    if (e instanceof ApiException && ((ApiException) e).getCode() == HttpResponseBaseBean.RESPONSE_CODE_NEED_CAPTCHA) {
                        CommonRepository.getInstance().getCaptcha()
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(captcha -> {
                                    // Skips showing when a dialog with this tag is already
                                    // attached; showNow adds it at once, so the next check already
                                    // sees it.
                                    if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAPTCHA) == null) {
                                        LoginCodeDialog.newInstance(mPhone, captcha).showNow(getSupportFragmentManager(), FRAGMENT_TAG_CAPTCHA);
                                    }
                                }, CentralHub.getService(IToast.class)::toastThrowable);
                    } else {
                        CentralHub.getService(IToast.class).toastThrowable(e);
                    }
                });
    }

    /**
     * The captcha dialog reports success here; the same notice is shown and the countdown
     * restarts, just as after a direct resend.
     */
    @Override
    public void loginCodeDialogSuccess(LoginCodeDialog dialog) {
        CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_login_code_send_success));
        resendCTV.start();
    }
}
