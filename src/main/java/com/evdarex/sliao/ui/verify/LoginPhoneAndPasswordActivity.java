/*
 * Drives a phone sign-in screen with two panels under one title: a phone-plus-password form and a
 * phone-only form that asks for an SMS code. onViewCreated binds the views, attaches listeners and
 * picks the starting panel from a flag that initBeforeView reads. setState swaps the panels and
 * copies the typed number from one to the other. Each login action and each code send first checks
 * isAgree or goes through showAgreeLicenceDialog, which sets the flag and then runs the deferred
 * action. sendCode falls back to a captcha dialog when the server asks for one, and that dialog
 * reports success through loginCodeDialogSuccess.
 */
package com.evdarex.sliao.ui.verify;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.datacenter.proxy.ApiConfigProxy;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.LoginManager;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.LoginCodeDialog;
import com.evdarex.sliao.util.ValidUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class LoginPhoneAndPasswordActivity extends BaseActivity implements LoginCodeDialog.LoginCodeDialogListener{
    private static final String NAME = LoginPhoneAndPasswordActivity.class.getName();
    /**
     * Bundle key for the isPasswordLogin flag, used both in the launch extras built by
     * createBundle and in the saved instance state.
     */
    private static final String EXT_CANCELABLE = NAME + ".cancelable";

    private static final String FRAGMENT_TAG_PREFIX = NAME + "_";
    /**
     * Tag of the captcha dialog fragment; showCaptchaDialog looks it up so that a second dialog is
     * not stacked on top of a visible one.
     */
    private static final String FRAGMENT_TAG_CAPTCHA = FRAGMENT_TAG_PREFIX + "captcha";
    //隐藏密码
    private ImageButton loginPasswordVisibleIBTN;
    private EditText loginPhoneET, loginPasswordET, verifyPhoneET;
    private Button forgetPasswordBTN, loginBTN, getVerifyCodeBTN;
    private TextView verifyLoginTV, passwordLoginTV;
    private ImageView qqIV, wxIV, isAgreeIV;
    private TextView userAgreementTV, userPrivacyTV, titleTV;
    private LinearLayout loginLL, verifyLL;
    /**
     * Flipped by the eye button after it swaps the transformation, so it is true after an odd
     * number of clicks; the next click then reveals the password.
     */
    private boolean isShowPassword = false;
    private static final int STATE_LOGIN = 0;
    private static final int STATE_VERIFY = 1;
    /**
     * Chooses the starting panel: true opens the password form, false the code form. It stays true
     * only when neither a saved state nor intent extras exist.
     */
    private boolean isPasswordLogin = true;
    /**
     * Holds the panel last passed to setState, either STATE_LOGIN or STATE_VERIFY.
     */
    private int mState = STATE_LOGIN;
    /**
     * Starts false, so the first login or code action opens the licence dialog instead of acting
     * directly.
     */
    private boolean isAgree;

    /**
     * Builds launch extras that initBeforeView reads back; passing false opens the screen on the
     * code-request panel.
     */
    public static Bundle createBundle(boolean isPasswordLogin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXT_CANCELABLE, isPasswordLogin);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_login_phone_and_password;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }



    /**
     * A restored state bundle takes priority over the intent extras. If the chosen bundle lacks
     * the key, Bundle.getBoolean returns false and the screen opens on the code panel.
     */
    @Override
    protected void initBeforeView(Bundle context) {
        super.initBeforeView(context);
        if (context == null) {
            context = getIntent().getExtras();
        }
        if (context != null) {
            isPasswordLogin = context.getBoolean(EXT_CANCELABLE);
        }
    }

    /**
     * Writes the starting-panel flag under the same key that initBeforeView checks first on
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXT_CANCELABLE, isPasswordLogin);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        loginLL = findViewById(R.id.ll_login);
        verifyLL = findViewById(R.id.ll_verify);
        isAgreeIV = findViewById(R.id.iv_is_agree);
        titleTV = findViewById(R.id.tv_title);

        loginPhoneET = loginLL.findViewById(R.id.et_login_phone);
        loginPasswordET = loginLL.findViewById(R.id.et_login_password);
        loginPasswordVisibleIBTN = loginLL.findViewById(R.id.ibtn_login_password_visible);
        forgetPasswordBTN = loginLL.findViewById(R.id.btn_forget_password);
        loginBTN = loginLL.findViewById(R.id.btn_login);
        verifyLoginTV = loginLL.findViewById(R.id.tv_verify_login);

        verifyPhoneET = verifyLL.findViewById(R.id.et_very_phone);
        getVerifyCodeBTN = verifyLL.findViewById(R.id.btn_get_verify_code);
        passwordLoginTV = verifyLL.findViewById(R.id.tv_password_login);

        qqIV = findViewById(R.id.iv_login_qq);
        wxIV = findViewById(R.id.iv_login_wx);

        userAgreementTV = findViewById(R.id.tv_login_user_agreement);
        userPrivacyTV = findViewById(R.id.tv_login_user_privacy);


        //默认相当于隐藏QQIV登录
        qqIV.setVisibility(View.GONE);

        //如果允许第三方登录，才显示登录按钮
        boolean enableThirdLogin = CentralHub.getService(IConfigProvider.class).getLocalConfig().getEnableThirdLogin();
        if (enableThirdLogin) {
            wxIV.setVisibility(View.VISIBLE);
        } else {
            wxIV.setVisibility(View.GONE);
        }

        //如果后台允许微信登录
        ConfigBean configBean = ApiConfigProxy.getInstance().getData();
        // The visibility set here is the one that remains: the WeChat button is hidden only when a
        // config has been loaded and its getWxLogin is exactly Boolean.FALSE. A null config or a
        // null flag leaves it visible.
        if(configBean != null && Boolean.FALSE.equals(configBean.getWxLogin())){
            wxIV.setVisibility(View.GONE);
        }else{
            wxIV.setVisibility(View.VISIBLE);
        }

        // Both login fields re-run updateLoginBTNState after every edit, including the setText
        // calls made in setState.
        loginPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginBTNState();
            }
        });

        loginPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginBTNState();
            }
        });

        // Trace from the initial false flag: the first click takes the else branch and applies the
        // password mask, then sets the flag to true. The second click shows plain text and sets it
        // back to false.
        loginPasswordVisibleIBTN.setOnClickListener((v ->{
            if(isShowPassword){
                loginPasswordVisibleIBTN.setImageResource(R.mipmap.app_login_ic_password_visible);
                //显示
                loginPasswordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                loginPasswordVisibleIBTN.setImageResource(R.mipmap.app_login_ic_password_invisible);
                //隐藏
                loginPasswordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            isShowPassword = !isShowPassword;
             //获取输入框中内容
            Spannable spanText = loginPasswordET.getText();
            // Puts the cursor after the last character, since swapping the transformation method
            // can move the selection.
            if(spanText != null) {
                Selection.setSelection(spanText, spanText.length());
            }
        }));


        forgetPasswordBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toForgetPassword(LoginPhoneAndPasswordActivity.this);
            }
        });

        loginBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // The button is enabled for any non-empty password, so it is validated again here.
                // A password that fails isValidPassword only produces a toast, and no request is
                // sent.
                String phone = loginPhoneET.getText().toString().trim();
                if (!ValidUtil.isValidMobile(phone)) {                                                  //格式不对
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_login_mobile_wrong);
                    return;
                }
                String pwd = loginPasswordET.getText().toString().trim();
                if (!ValidUtil.isValidPassword(pwd)) {                  //密码格式不对
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_login_password_wrong);
                    return;
                }
                // Without agreement the login is deferred into the licence dialog and runs only on
                // confirm. It uses phone and pwd as they were captured at click time.
                if (!isAgree) {                                                 //未勾选用户协议
                    showAgreeLicenceDialog(() -> {
                        LoginManager.getInstance().loginByPhone(LoginPhoneAndPasswordActivity.this, phone, pwd);
                    });
                } else {
                    LoginManager.getInstance().loginByPhone(LoginPhoneAndPasswordActivity.this, phone, pwd);
                }
            }
        });

        verifyLoginTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Switching panels copies the login number into the code panel, so the user does
                // not retype it.
                setState(STATE_VERIFY);
            }
        });

        verifyPhoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateCodeBTNState();
            }
        });

        getVerifyCodeBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // The code request is gated on agreement in the same way as login; sendCode reads
                // the number itself when it runs.
                if (isAgree) {
                    sendCode();
                } else {
                    showAgreeLicenceDialog(LoginPhoneAndPasswordActivity.this::sendCode);
                }
            }
        });

        //长按直接进入验证码登录页
        getVerifyCodeBTN.setLongClickable(true);
        // Opens the code-entry page with whatever number is typed, without sending a code or
        // checking agreement. Returning true consumes the press, so no click follows it.
        getVerifyCodeBTN.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String phone = verifyPhoneET.getText().toString().trim();
                RouterImpl.getInstance().toLoginCode(LoginPhoneAndPasswordActivity.this, phone);
                return true;
            }
        });


        passwordLoginTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                setState(STATE_LOGIN);
            }
        });


        qqIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                if (isAgree){
                    LoginManager.getInstance().loginByQQ(LoginPhoneAndPasswordActivity.this);
                }else{
                    showAgreeLicenceDialog(() -> {
                        LoginManager.getInstance().loginByQQ(LoginPhoneAndPasswordActivity.this);
                    });
                }
            }
        });

        wxIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                if (isAgree) {
                    LoginManager.getInstance().loginByWeChat(LoginPhoneAndPasswordActivity.this);
                } else {
                    showAgreeLicenceDialog(() -> {
                        LoginManager.getInstance().loginByWeChat(LoginPhoneAndPasswordActivity.this);
                    });
                }
            }
        });

        // Reads the link from the locally cached server config; when the agreement URL is empty,
        // the click does nothing.
        userAgreementTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                ServerConfigBean serverConfigBean = CommonRepository.getInstance().getServerConfigFromLocal();
                if (!TextUtils.isEmpty(serverConfigBean.getData().getUserAgreement())) {
                    RouterImpl.getInstance().toWeb(LoginPhoneAndPasswordActivity.this, serverConfigBean.getData().getUserAgreement(),getString(R.string.app_about_us_user_agreement));
                }
            }
        });
        // Same pattern as the agreement link, but for the privacy policy URL from the cached
        // server config.
        userPrivacyTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                ServerConfigBean serverConfigBean = CommonRepository.getInstance().getServerConfigFromLocal();
                if (!TextUtils.isEmpty(serverConfigBean.getData().getPrivacyPolicy())) {
                    RouterImpl.getInstance().toWeb(LoginPhoneAndPasswordActivity.this, serverConfigBean.getData().getPrivacyPolicy(),getString(R.string.app_about_us_privacy_policy));
                }
            }
        });

        // Each tap inverts the agreement flag; setAgree also swaps the checkbox image.
        isAgreeIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                setAgree(!isAgree);
            }
        });
        // Sets the initial enabled state of both buttons before any text is typed; setState below
        // may refresh them again through the text watchers.
        updateLoginBTNState();
        updateCodeBTNState();

        Log.e("isPasswordLogin","isPasswordLogin----->" + isPasswordLogin);

        // Applies the starting panel chosen in initBeforeView.
        if(isPasswordLogin){
            setState(STATE_LOGIN);
        }else{
            setState(STATE_VERIFY);
        }
    }

    //更新同意协议状态
    private void setAgree(boolean agree) {
        // A repeated value returns early, which skips reloading the same checkbox image.
        if (isAgree == agree) return;

        isAgree = agree;
        // The image is loaded only when the flag changes, so the layout's own image is shown until
        // the first toggle.
        ImageUtil.getInstance().loadImageLocal(this,
                isAgree ? R.mipmap.app_login_is_agree_ok_start : R.mipmap.app_login_is_agree_no_start,
                isAgreeIV,
                null
        );
    }

    //更换状态
    private void setState(int state) {
        // Each branch copies the trimmed phone number from the panel being left into the panel
        // being shown. For example, " 138... " typed on the code panel arrives on the password
        // panel without its spaces.
        mState = state;
        switch (mState) {
            case STATE_LOGIN:
                loginLL.setVisibility(View.VISIBLE);
                verifyLL.setVisibility(View.GONE);
                //同步手机号
                String phone = verifyPhoneET.getText().toString().trim();
                // Setting the text fires that field's TextWatcher, so the target panel's button
                // state is updated as part of the switch.
                loginPhoneET.setText(phone);
                titleTV.setText(R.string.app_login_login_password);
                break;
            case STATE_VERIFY:
                loginLL.setVisibility(View.GONE);
                String phone1 = loginPhoneET.getText().toString().trim();
                verifyPhoneET.setText(phone1);
                verifyLL.setVisibility(View.VISIBLE);
                titleTV.setText(R.string.app_login_by_verify);
                //长按直接进入验证码登录页
                titleTV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String phone = verifyPhoneET.getText().toString().trim();
                        boolean validMobile = ValidUtil.isValidMobile(verifyPhoneET.getText().toString().trim());
                        if(validMobile) {
                            RouterImpl.getInstance().toLoginCode(LoginPhoneAndPasswordActivity.this, phone);
                        }
                        return false;
                    }
                });
                break;
            default:
                // Any other value reaches CommonUtil.debugThrow and leaves both panels as they
                // were.
                CommonUtil.debugThrow("Wrong state: " + state);
        }
    }

    /*************************************** Code ******************************************/
    private void sendCode() {
        // Requests an SMS code for the code-panel number. The first attempt sends a null captcha
        // token and value, and the loading indicator is hidden in doFinally whether the request
        // succeeds or fails.
        CentralHub.getService(ILoading.class).showLoading();
        String phone = verifyPhoneET.getText().toString().trim();
        String captchaImageToken = null;
        String captchaValue = null;
        CommonRepository.getInstance()
                .getVerify(phone, captchaImageToken, captchaValue)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    CentralHub.getService(ILoading.class).hideLoading();
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((VerifyBean vc) -> {
                            // On success the user moves straight to the code-entry page with the
                            // same number.
                            CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_login_code_send_success));
                            RouterImpl.getInstance().toLoginCode(LoginPhoneAndPasswordActivity.this, phone);
                        },
                        e -> {
                            if(e instanceof ApiException){
                                int code = ((ApiException)e).getCode();
                                // When the server asks for a captcha, a captcha is fetched and
                                // shown in a dialog instead of a toast. The return keeps this case
                                // from also reaching the generic error toast below.
                                if(code == HttpResponseBaseBean.RESPONSE_CODE_NEED_CAPTCHA){      //需要验证
                                    CentralHub.getService(ILoading.class).showLoading();
                                    CommonRepository.getInstance()
                                            .getCaptcha()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doFinally(() -> {
                                                CentralHub.getService(ILoading.class).hideLoading();
                                            })
                                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(LoginPhoneAndPasswordActivity.this, Lifecycle.Event.ON_DESTROY)))
                                            .subscribe((CaptchaBean bean) -> {
                                                        // Entering the captcha is left to LoginCodeDialog;
                                                        // its success is reported back to
                                                        // loginCodeDialogSuccess.
                                                        showCaptchaDialog(phone, bean);
                                                    },
                                                    CentralHub.getService(IToast.class)::toastThrowable);
                                    return;
                                }
                            }
                            //这里会好几种错误会走到
                            CentralHub.getService(IToast.class).toastThrowable(e);
                        });
    }

    /**
     * Enables login only when the trimmed phone passes isValidMobile and the trimmed password is
     * non-empty. A disabled button is also shown with a dimmed white text colour resource.
     */
    private void updateLoginBTNState() {
        String phone = loginPhoneET.getText().toString().trim();
        String loginPassword = loginPasswordET.getText().toString().trim();
        if (!ValidUtil.isValidMobile(phone)
                ||loginPassword.isEmpty()) {
            loginBTN.setEnabled(false);
            loginBTN.setTextColor(getResources().getColor(R.color.app_color_white_30));
        } else {
            loginBTN.setEnabled(true);
            loginBTN.setTextColor(getResources().getColor(R.color.app_color_white));
        }
    }

    /**
     * Same rule as the login button, but the only check is the phone number; a disabled state also
     * prevents taps on the button.
     */
    private void updateCodeBTNState() {
        String phone = verifyPhoneET.getText().toString().trim();
        if (!ValidUtil.isValidMobile(phone)) {
            getVerifyCodeBTN.setEnabled(false);
            getVerifyCodeBTN.setTextColor(getResources().getColor(R.color.app_color_white_30));
        } else {
            getVerifyCodeBTN.setEnabled(true);
            getVerifyCodeBTN.setTextColor(getResources().getColor(R.color.app_color_white));
        }
    }

    /*************************************** Captcha ******************************************/
    private void showCaptchaDialog(String phone, CaptchaBean captchaBean) {
        // showNow commits the fragment at once, so a second call that arrives right after still
        // finds it by tag and does not create a duplicate.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CAPTCHA) == null) {            //防止多次实例化
            LoginCodeDialog captchaDialog = LoginCodeDialog.newInstance(phone, captchaBean);
            captchaDialog.showNow(getSupportFragmentManager(), FRAGMENT_TAG_CAPTCHA);
        }
    }

    @Override
    public void loginCodeDialogSuccess(LoginCodeDialog dialog) {
        CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_login_code_send_success));
        RouterImpl.getInstance().toLoginCode(LoginPhoneAndPasswordActivity.this, dialog.getPhone());
    }

    /*************************************** Licence ******************************************/
    private void showAgreeLicenceDialog(Runnable onLicenceAgreed) {
        // Builds a confirm dialog whose text links to the agreement and the privacy policy. Only
        // confirming marks agreement and runs the deferred action.
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitle(getString(R.string.app_license_dialog_title));

        String contentStr = getString(R.string.app_license_dialog_content);
        SpannableString content = new SpannableString(contentStr);
        String links1 = getString(R.string.app_about_us_user_agreement);
        int begin1 = contentStr.indexOf(links1);
        // The clickable range spans one character before and one after the link text. Example: a
        // 4-character link found at index 10 gives start 9 and an exclusive end of 15, covering
        // indices 9 through 14. When the text is absent, no span is added.
        if (begin1 != -1) {
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The page is opened from ActivityUtils.getTopActivity, and the URL is read at
                    // click time from the cached server config.
                    RouterImpl.getInstance().toWeb(
                            ActivityUtils.getTopActivity(),
                            CommonRepository.getInstance().getServerConfigFromLocal().getData().getUserAgreement(),
                            getString(R.string.app_about_us_user_agreement)
                    );
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Draws the link in a fixed colour without an underline, replacing
                    // ClickableSpan's default link styling.
                    ds.setColor(Color.parseColor("#7D6EF3"));
                    ds.setUnderlineText(false);
                }
            }, begin1 - 1, begin1 + links1.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String links2 = getString(R.string.app_about_us_privacy_policy);
        int begin2 = contentStr.indexOf(links2);
        // Same range rule as the first link, applied to the privacy policy text.
        if (begin2 != -1) {
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    RouterImpl.getInstance().toWeb(
                            ActivityUtils.getTopActivity(),
                            CommonRepository.getInstance().getServerConfigFromLocal().getData().getPrivacyPolicy(),
                            getString(R.string.app_about_us_privacy_policy)
                    );
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#7D6EF3"));
                    ds.setUnderlineText(false);
                }
            }, begin2 - 1, begin2 + links2.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        dialog.setContent(content);
        dialog.setConfirm(getString(R.string.app_license_dialog_confirm));
        dialog.setCancel(getString(R.string.app_license_dialog_cancel));
        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                // The agreement flag is set before the deferred action runs, so any later action
                // skips this dialog.
                dialog.dismiss();
                setAgree(true);
                onLicenceAgreed.run();
            }
        });
        dialog.show();
    }
}
