/*
 * Login screen offering one-tap phone login through PhoneNumberAuthHelper, links to the phone and
 * password screens, WeChat and QQ login through LoginManager, customer service, and web pages for
 * the user agreement and privacy policy. Launch options arrive as extras built by createBundle.
 * They are read in initBeforeView and written back in onSaveInstanceState, so they survive
 * recreation. onViewCreated binds the views and starts the one-tap flow at once; the SDK's UI
 * callbacks keep isAgree matched to the SDK's own checkbox. The third-party buttons either proceed
 * or first ask for agreement in a dialog, and the WeChat button's visibility follows an API config
 * that onStart refreshes from the server.
 */
package com.evdarex.sliao.ui.verify;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IDeviceId;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.proxy.ApiConfigProxy;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.LoginManager;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.CustomerServiceHelper;
import com.evdarex.sliao.util.onekeylogin.OneKeyLoginHelper;
import com.evdarex.sliao.util.onekeylogin.config.BaseUIConfig;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Prefix for the extra keys, so they cannot collide with extras from other classes in the same
     * Bundle.
     */
    private static final String NAME = LoginActivity.class.getName();
    private static final String EXT_CANCELABLE = NAME + ".cancelable";
    private static final String EXT_LOGIN_FORBIDDEN_DATA = NAME + ".login_forbidden_data";

    private ImageView isAgreeIV;
    /**
     * Whether the user has accepted the agreement. Only setAgree changes it, so the checkbox image
     * stays in step with this flag.
     */
    private boolean isAgree;

    private TextView loginPhoneTV;
    private TextView passwordLoginTV;
    private LinearLayout ll_kefu_right;
    private ImageView qqIV;
    private ImageView wxIV;
    private TextView userAgreementTV;
    private TextView userPrivacyTV;
    /**
     * Time of the last back press that showed the "press again" toast. It starts at 0, so the
     * first press always shows the toast.
     */
    private long mTime = 0;
    /**
     * When true, back presses go to onLoginCancel instead of the double-press exit logic.
     */
    private boolean mCancelable;
    /**
     * Set when the screen is opened because login was refused. When non-null, it is handed to
     * LoginManager's forbidden dialog once the views exist.
     */
    private LoginForbiddenException.Data mLoginForbiddenData;

    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private BaseUIConfig mUIConfig;

    @Override
    protected void onStart() {
        super.onStart();
        // wxIV is assigned in onViewCreated. While it is still null, the server fetch is skipped
        // entirely.
        if (wxIV != null) {
            CommonRepository.getInstance()
                    .getApiConfigFromServer()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(bean -> {
                        // The fetched bean is not used directly. initWxLoginView re-reads the
                        // local config to decide visibility, and errors are swallowed, leaving the
                        // current visibility as is. The subscription is disposed at ON_DESTROY.
                        initWxLoginView();
                    }, throwable -> {
                    });
        }


    }

    private void initWxLoginView() {
        if (wxIV == null) {//未加载前返回
            return;
        }
        final ConfigBean config = CommonRepository.getInstance().getApiConfigFromLocal();
        // A missing config, or a wxLogin value that is null or true, shows the button. Only an
        // explicit Boolean.FALSE hides it.
        if (config == null || !Boolean.FALSE.equals(config.getWxLogin())) {//默认显示
            wxIV.setVisibility(View.VISIBLE);
        } else {
            wxIV.setVisibility(View.GONE);
        }
    }



    /**
     * Builds the extras that initBeforeView expects. A caller that starts this activity without
     * them would leave args null there.
     */
    public static Bundle createBundle(boolean cancelable, LoginForbiddenException.Data loginForbiddenData) {
        Bundle args = new Bundle();
        args.putBoolean(EXT_CANCELABLE, cancelable);
        args.putParcelable(EXT_LOGIN_FORBIDDEN_DATA, loginForbiddenData);
        return args;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // A saved state takes precedence over the launch intent, so values written by
        // onSaveInstanceState win after recreation.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getIntent().getExtras();
        }
        this.mCancelable = args.getBoolean(EXT_CANCELABLE);
        this.mLoginForbiddenData = args.getParcelable(EXT_LOGIN_FORBIDDEN_DATA);
        // showPhoneLogin and onDestroyView both dereference these two fields, so they have to be
        // set before either of them runs.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, null);
        mUIConfig = BaseUIConfig.init(1, this, mPhoneNumberAuthHelper);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors createBundle's keys, so initBeforeView can read a restored state exactly like
        // the launch extras.
        outState.putBoolean(EXT_CANCELABLE, mCancelable);
        outState.putParcelable(EXT_LOGIN_FORBIDDEN_DATA, mLoginForbiddenData);
    }

    @Override
    protected void onDestroyView() {
        // The auth helper is shared, so listeners holding this activity are cleared here.
        mPhoneNumberAuthHelper.setAuthListener(null);
        mPhoneNumberAuthHelper.setUIClickListener(null);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_login;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        isAgreeIV = findViewById(R.id.iv_is_agree);
        loginPhoneTV = findViewById(R.id.tv_login_phone);
        passwordLoginTV = findViewById(R.id.tv_password_login);
        ll_kefu_right = findViewById(R.id.ll_kefu_right);
        // Opens customer service as the stored user when one exists. Otherwise it opens it as a
        // placeholder user with id -1.
        ll_kefu_right.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                final TUser selfUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (selfUser != null) {
                    CustomerServiceHelper.getInstance().toService(LoginActivity.this, selfUser);
                } else {
                    // With no local user, a guest identity is built from the device's Android id.
                    // The lookup runs on the io scheduler and is delivered on the main thread. If
                    // it fails, nothing opens.
                    final TUser t = TUser.newInstance(-1);
                    CentralHub.getService(IDeviceId.class)
                            .getAndroidId()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(LoginActivity.this)))
                            .subscribe(androidId -> {
                                // For example, an Android id "abc123" gives the nickname
                                // "游客-abc123".
                                final String nickname = "游客-" + androidId;
                                t.setNickName(nickname);
                                CustomerServiceHelper.getInstance().toService(LoginActivity.this, t);
                            }, throwable -> {
                            });
                }

            }
        });
        qqIV = findViewById(R.id.iv_login_qq);
        wxIV = findViewById(R.id.iv_login_wx);
        userAgreementTV = findViewById(R.id.tv_login_user_agreement);
        userPrivacyTV = findViewById(R.id.tv_login_user_privacy);
        qqIV.setVisibility(View.GONE);
        if (CentralHub.getService(IConfigProvider.class).getLocalConfig().getEnableThirdLogin()) {
            wxIV.setVisibility(View.VISIBLE);
        } else {
            wxIV.setVisibility(View.GONE);
        }
        final ConfigBean config = ApiConfigProxy.getInstance().getData();
        // This check sets visibility in both branches, so the API config decides the button's
        // final state on first display. onStart may change it again after the server fetch.
        if (config == null || !Boolean.FALSE.equals(config.getWxLogin())) {//默认显示
            wxIV.setVisibility(View.VISIBLE);
        } else {
            wxIV.setVisibility(View.GONE);
        }
        loginPhoneTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Both text links open the same screen. The boolean selects password mode for
                // passwordLoginTV and the other mode here.
                RouterImpl.getInstance().toLoginPhoneAndPasswordActivity(LoginActivity.this, false);
            }
        });
        passwordLoginTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toLoginPhoneAndPasswordActivity(LoginActivity.this, true);
            }
        });
        qqIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // When the user has already agreed, QQ login starts at once. Otherwise the login
                // is passed as a callback that runs only after the user confirms the agreement
                // dialog.
                if (isAgree) {
                    LoginManager.getInstance().loginByQQ(LoginActivity.this);
                } else {
                    showAgreeLicenceDialog(() -> {
                        LoginManager.getInstance().loginByQQ(LoginActivity.this);
                    });
                }
            }
        });
        wxIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Same gate as the QQ button: WeChat login starts immediately only when isAgree is
                // true.
                if (isAgree) {
                    LoginManager.getInstance().loginByWeChat(LoginActivity.this);
                } else {
                    showAgreeLicenceDialog(() -> {
                        LoginManager.getInstance().loginByWeChat(LoginActivity.this);
                    });
                }
            }
        });
        userAgreementTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                final ServerConfigBean configBean = CommonRepository.getInstance().getServerConfigFromLocal();
                // The URL is read from the locally cached server config on each click. An empty or
                // null URL makes the click do nothing.
                if (!TextUtils.isEmpty(configBean.getData().getUserAgreement())) {
                    RouterImpl.getInstance().toWeb(
                            LoginActivity.this,
                            configBean.getData().getUserAgreement(),
                            getString(R.string.app_about_us_user_agreement)
                    );
                }
            }
        });
        userPrivacyTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                final ServerConfigBean configBean = CommonRepository.getInstance().getServerConfigFromLocal();
                // Same pattern as the agreement link, but uses the privacy-policy URL and title.
                if (!TextUtils.isEmpty(configBean.getData().getPrivacyPolicy())) {
                    RouterImpl.getInstance().toWeb(
                            LoginActivity.this,
                            configBean.getData().getPrivacyPolicy(),
                            getString(R.string.app_about_us_privacy_policy)
                    );
                }
            }
        });
        isAgreeIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                setAgree(!isAgree);
            }
        });
        // isAgree already starts false, so the guard in setAgree returns here without loading an
        // image; the first icon comes from the layout.
        setAgree(false);
        // The one-tap page is requested as soon as the views are ready, using the agreement state
        // just reset.
        showPhoneLogin();
        if (mLoginForbiddenData != null) {
            LoginManager
                    .getInstance()
                    .showLoginForbiddenDialog(mLoginForbiddenData);
        }

    }

    private void onLoginCancel() {
    }

    @Override
    public void onBackPressed() {
        long count = System.currentTimeMillis();
        // Example with a non-cancelable screen: a press at 10000 ms shows the toast and stores
        // 10000. A press at 11500 (1500 ms later) moves the task to the back. A press at 12500
        // instead (2500 ms later) only toasts again.
        if (mCancelable) {
            onLoginCancel();
        } else if (count - mTime > 2000) {
            mTime = count;
            CentralHub.getService(IToast.class).toastInfo(R.string.app_login_again_back);
        } else {
            moveTaskToBack(true);
        }
    }

    private void showPhoneLogin() {
        // When one-tap login is unavailable, only the auth listener is cleared, and the user
        // relies on this screen's own buttons.
        if (OneKeyLoginHelper.getInstance().isAvailable()) {
            // The SDK page is configured with the current isAgree value.
            mUIConfig.configAuthPage(false, isAgree);
            mPhoneNumberAuthHelper.setUIClickListener((code, context, jsonObj) -> {
                // For this code, the JSON's isChecked is read, and a toast asks for agreement only
                // when it is false. Malformed JSON is printed and ignored.
                if ("700002".equals(code)) {//没有同意协议,弹出提示
                    try {
                        final JSONObject json = new JSONObject(jsonObj);
                        final boolean isChecked = json.getBoolean("isChecked");
                        if (!isChecked) {
                            CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_login_agree_license));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("700003".equals(code)) {//协议勾选状态变更
                    try {
                        final JSONObject json = new JSONObject(jsonObj);
                        final boolean isChecked = json.getBoolean("isChecked");
                        setAgree(isChecked);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            mPhoneNumberAuthHelper.setAuthListener(new TokenResultListener() {
                @Override
                public void onTokenSuccess(String s) {
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(s);
                        // Only code "600000" continues. The listener is detached before quitting
                        // the page so no further callbacks reach this activity, then the token
                        // goes to LoginManager. Any other code leaves the SDK page open and the
                        // listener attached.
                        if ("600000".equals(tokenRet.getCode())) {
                            mPhoneNumberAuthHelper.setAuthListener(null);
                            mPhoneNumberAuthHelper.quitLoginPage();
                            LoginManager
                                    .getInstance()
                                    .loginByDypns(LoginActivity.this, tokenRet.getToken());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTokenFailed(String s) {
                    // On failure, the SDK page is closed and the listener detached, leaving the
                    // user on this activity's own login options.
                    mPhoneNumberAuthHelper.setAuthListener(null);
                    mPhoneNumberAuthHelper.quitLoginPage();
                }
            });
            // Both listeners are installed before this call starts the token request that reports
            // through them.
            mPhoneNumberAuthHelper.getLoginToken(this, 5000);
        } else {
            mPhoneNumberAuthHelper.setAuthListener(null);
        }

    }

    private void setAgree(boolean agree) {
        // Setting the same value is a no-op, which skips reloading the image when the SDK repeats
        // an unchanged checkbox state.
        if (this.isAgree == agree) {
            return;
        }
        this.isAgree = agree;
        ImageUtil
                .getInstance()
                .loadImageLocal(
                        this,
                        agree ? R.mipmap.app_login_is_agree_ok_start : R.mipmap.app_login_is_agree_no_start,
                        isAgreeIV,
                        null
                );
    }

    /**
     * Shows a dialog whose content has the agreement and privacy titles turned into links.
     * Confirming sets isAgree to true and only then runs onLicenceAgreed. Cancelling just
     * dismisses the dialog.
     */
    private void showAgreeLicenceDialog(@NonNull Runnable onLicenceAgreed) {
        final CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitle(getString(R.string.app_license_dialog_title));
        final String content = getString(R.string.app_license_dialog_content);
        final SpannableString ss = new SpannableString(content);
        {
            final String text = getString(R.string.app_about_us_user_agreement);
            // Only the first occurrence of the title in the dialog text becomes a link. If the
            // title is absent, no span is added.
            final int index = content.indexOf(text);
            if (index != -1) {
                ss.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // The web page is opened from whatever activity is on top at click
                                // time, with the URL read from the cached server config at that
                                // moment.
                                RouterImpl.getInstance().toWeb(
                                        ActivityUtils.getTopActivity(),
                                        CommonRepository.getInstance().getServerConfigFromLocal().getData().getUserAgreement(),
                                        LoginActivity.this.getString(R.string.app_about_us_user_agreement)
                                );
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // Link text is drawn in a fixed colour with the underline removed,
                                // overriding ClickableSpan's default look.
                                ds.setColor(Color.parseColor("#6F67FE"));
                                ds.setUnderlineText(false);
                            }
                        },
                        index - 1,
                        index + text.length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        {
            final String text = getString(R.string.app_about_us_privacy_policy);
            final int index = content.indexOf(text);
            if (index != -1) {
                ss.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                RouterImpl.getInstance().toWeb(
                                        ActivityUtils.getTopActivity(),
                                        CommonRepository.getInstance().getServerConfigFromLocal().getData().getPrivacyPolicy(),
                                        LoginActivity.this.getString(R.string.app_about_us_privacy_policy)
                                );
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(Color.parseColor("#6F67FE"));
                                ds.setUnderlineText(false);
                            }
                        },
                        index - 1,
                        index + text.length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
        dialog.setContent(ss);
        dialog.setConfirm(getString(R.string.app_license_dialog_confirm));
        dialog.setCancel(getString(R.string.app_license_dialog_cancel));
        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(@NonNull CommonWhiteDialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onConfirm(@NonNull CommonWhiteDialog dlg) {
                // The dialog is dismissed and agreement recorded before the login callback runs,
                // so isAgree is already true when that login starts.
                dlg.dismiss();
                setAgree(true);
                onLicenceAgreed.run();
            }
        });
        dialog.show();
    }
}
