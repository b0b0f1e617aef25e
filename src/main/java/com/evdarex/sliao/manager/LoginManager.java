/*
 * Drives the app's login entry points: silent token revalidation, WeChat and QQ authorization, a
 * Dypns token, phone plus code, phone plus password, and first-time profile submission. Most of
 * them follow one pattern: show the shared loading indicator, call a VerifyRepository request,
 * observe on the main thread, hide the indicator in doFinally, and tie the subscription to the
 * caller's ON_DESTROY. Every success handler calls onLoginSuccess, which routes to the teen-mode
 * screen or the main screen. Failures route to sex selection, show the forbidden dialog, or toast.
 * Phone and WeChat logins first go through checkStateAndLogin, which may ask the user about a
 * pending account closure, and a LogoutEvent sends the user back to the login screen.
 */
package com.evdarex.sliao.manager;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.datacenter.http.modules.base.base.common.beans.LoginParam;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.LoginForbiddenDialog;
import com.evdarex.sliao.util.CustomerServiceHelper;
import com.evdarex.third.Third;
import com.evdarex.third.beans.QQTokenBean;
import com.evdarex.third.beans.WeChatTokenBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginManager{
    private static LoginManager sInstance;
    /**
     * Registers on the VerifyRepository event bus, so onLogout only receives LogoutEvent once the
     * singleton exists.
     */
    private LoginManager(){
        VerifyRepository.getInstance().getEventBus().register(this);
    }
    /**
     * Lazily creates the single instance on first call, which is also when the event-bus
     * registration happens.
     */
    public static LoginManager getInstance(){
        if (sInstance == null){
            sInstance = new LoginManager();
        }
        return sInstance;
    }
    /**
     * On any failure, not only a forbidden one, this sends the user to the login screen. It passes
     * the forbidden data when the error is a LoginForbiddenException and null otherwise.
     */
    public void loginByValidToken(LifecycleOwner lifecycleOwner){
        CentralHub.getService(ILoading.class).showLoading();
        // Because doFinally sits before the AutoDispose step, disposal at ON_DESTROY also hides
        // the loading indicator, not only success or error.
        VerifyRepository.getInstance().validToken()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        isRegister -> onLoginSuccess(false),
                        throwable -> {
                            Log.e("测试","登录异常"+throwable);
                            throwable.printStackTrace();
                            LoginForbiddenException.Data data = null;
                            if (throwable instanceof LoginForbiddenException){
                                data = ((LoginForbiddenException) throwable).getData();
                            }
                            RouterImpl.getInstance().toLogin(ActivityUtils.getTopActivity(), data);
                        }
                );
    }
    /**
     * Works in two stages: the SDK authorization yields a token, then the openid is checked for
     * closure state before the server login with type 0. If the authorization itself fails, a
     * generic login-failed string is toasted instead of the SDK message.
     */
    public void loginByWeChat(LifecycleOwner lifecycleOwner){


        CentralHub.getService(ILoading.class).showLoading();
        // Bridges the SDK callback into a Single that emits the token, or an Exception built from
        // errMsg. The errCode is dropped.
        Single.create(emitter -> Third.getInstance().weChatLogin(new Third.WeChatLoginListener() {
            @Override
            public void onSuccess(WeChatTokenBean weChatToken) {
                emitter.onSuccess(weChatToken);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                final Exception exception = new Exception(errMsg);
                emitter.onError(exception);
            }
        }))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        o -> {
                            WeChatTokenBean weChatToken = (WeChatTokenBean) o;

                            // Requests the indicator again for the close-state check and the
                            // server login. The handlers in checkStateAndLogin, or the inner
                            // doFinally, hide it.
                            CentralHub.getService(ILoading.class).showLoading();
                            LoginParam loginParam = new LoginParam();
                            // Only the openid is sent for the close-state query, while the login
                            // call below sends both unionid and openid.
                            loginParam.setOpenId(weChatToken.getOpenid());
                            checkStateAndLogin(   //检查用户注销状态是否 要显示注销弹窗，并执行登录
                                    loginParam,  //登录参数
                                    () -> VerifyRepository.getInstance().loginByTripartite(0, weChatToken.getUnionid(), weChatToken.getOpenid())  //用户同意登录，执行三方登录
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                                            .subscribe(
                                                    isRegister -> onLoginSuccess(false),
                                                    throwable -> {
                                                        if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == HttpResponseBaseBean.RESPONSE_CODE_NEED_SEX) {
                                                            // A need-sex response opens sex selection prefilled
                                                            // from the WeChat profile. The token's sex maps 1 to
                                                            // 1, 2 to 0, and anything else to 2, so a token sex
                                                            // of 0 is passed as 2.
                                                            RouterImpl.getInstance().toLoginSetSex(
                                                                    ActivityUtils.getTopActivity(),
                                                                    weChatToken.getSex() == 1 ? 1 : weChatToken.getSex() == 2 ? 0 : 2,
                                                                    weChatToken.getNickname(),
                                                                    weChatToken.getHeadimgurl()
                                                            );
                                                        }else if (throwable instanceof LoginForbiddenException){
                                                            showLoginForbiddenDialog(((LoginForbiddenException) throwable).getData());
                                                        }else {
                                                            CentralHub.getService(IToast.class).toastThrowable(throwable);
                                                        }
                                                    }
                                            ),
                                    lifecycleOwner
                            );
                        },
                        throwable -> CentralHub.getService(IToast.class).toastThrowable(new Exception(Utils.getApp().getString(R.string.app_login_failed))));
    }

    /**
     * Skips the close-state check: the token is flatMapped straight into loginByTripartite with
     * type 1. Errors from either the SDK or the server reach onLoginFailed, so an SDK failure
     * toasts its errMsg.
     */
    public void loginByQQ(LifecycleOwner lifecycleOwner){
        CentralHub.getService(ILoading.class).showLoading();
        Single.create(emitter -> Third.getInstance().qqLogin(new Third.QQLoginListener() {

            @Override
            public void onSuccess(QQTokenBean qqToken) {
                emitter.onSuccess(qqToken);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                final Exception exception = new Exception(errMsg);
                emitter.onError(exception);
            }
        }))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> VerifyRepository.getInstance().loginByTripartite(1, ((QQTokenBean) data).getUnionid(), ((QQTokenBean) data).getOpenid()))
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        isRegister -> onLoginSuccess(false),
                        this::onLoginFailed);
    }
    /**
     * Logs in with the caller's CToken, with no close-state check, and uses the shared success and
     * failure handlers.
     */
    public void loginByDypns(LifecycleOwner lifecycleOwner, String CToken){
        CentralHub.getService(ILoading.class).showLoading();
        VerifyRepository.getInstance().loginByDypns(CToken)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        isRegister -> onLoginSuccess(false),
                        this::onLoginFailed
                );
    }
    //手机号验证码登录 要检测注销状态
    public void loginByPhoneCode(LifecycleOwner lifecycleOwner, String phone, String code){
        // The indicator is shown before the close-state query. It is hidden by checkStateAndLogin
        // on its error or cancel paths, or by the login chain's doFinally once the runnable runs.
        CentralHub.getService(ILoading.class).showLoading();
        LoginParam loginParam = new LoginParam();
        loginParam.setPhone(phone);
        checkStateAndLogin(  //显示注销弹窗 并 执行登录
                loginParam,
                () -> VerifyRepository.getInstance().loginByPhoneCode(phone, code)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(
                                isRegister -> onLoginSuccess(false),
                                this::onLoginFailed
                        ),
                lifecycleOwner);
    }
    //手机号密码登录 要检测注销状态
    public void loginByPhone(LifecycleOwner lifecycleOwner, String phone, String pwd){
        // Same flow as loginByPhoneCode, using a password; the close-state lookup is keyed only by
        // the phone.
        CentralHub.getService(ILoading.class).showLoading();
        LoginParam loginParam = new LoginParam();
        loginParam.setPhone(phone);
        checkStateAndLogin(
                loginParam,
                () -> VerifyRepository.getInstance().loginByPhone(phone, pwd)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(
                                isRegister -> onLoginSuccess(false),
                                this::onLoginFailed
                        ),
                lifecycleOwner);
    }

    /**
     * Queries whether the account in loginParam is pending closure, then runs the login runnable
     * either at once or after the user confirms the dialog. The caller must already have shown the
     * loading indicator, because this chain has no doFinally. Each branch therefore either hides
     * the indicator itself or hands off to the runnable, whose chain hides it.
     */
    private void checkStateAndLogin(LoginParam loginParam, Runnable runnable, LifecycleOwner lifecycleOwner) {
        CommonRepository.getInstance().getUserCloseState(loginParam)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(CloseStateBean -> {
                    Log.d("TAG", "用户注销状态: "+ JSON.toJSONString(CloseStateBean));
                    if (CloseStateBean.getClose()){
                        CommonWhiteDialog cancellationDialog = new CommonWhiteDialog(ActivityUtils.getTopActivity());
                        cancellationDialog.setTitle("您是否要撤回注销账号申请?");
                        cancellationDialog.setContent("该账号正在注销中,请在15日内不要登录此账号。点击继续登录将登录此账号并撤回注销申请。");
                        cancellationDialog.setCancel("等待注销");
                        cancellationDialog.setConfirm("继续登录");
                        // Not cancelable, so the user must press one of the two buttons and one of
                        // the listeners below always settles the indicator.
                        cancellationDialog.setCancelable(false);
                        cancellationDialog.show();
                        cancellationDialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
                            @Override
                            public void onCancel(CommonWhiteDialog dialog) {  /*等待注销点击*/
                                dialog.dismiss();
                                // Declining leaves the login undone, so the indicator shown by the
                                // caller has to be hidden here.
                                CentralHub.getService(ILoading.class).hideLoading();
                            }

                            @Override
                            public void onConfirm(CommonWhiteDialog dialog) {  /*继续登录点击*/
                                dialog.dismiss();
                                // Dismisses before starting the login request; the runnable's own
                                // doFinally later hides the indicator.
                                runnable.run();
                            }
                        });
                    }else {
                        /*如果没有 显示注销弹窗，直接执行登录*/
                        runnable.run();
                    }
                }, throwable -> {
                    // A failed close-state query aborts the login: the runnable never runs, so the
                    // indicator is hidden here.
                    CentralHub.getService(ILoading.class).hideLoading();
                    CentralHub.getService(IToast.class).toastThrowable(throwable);
                });
    }

    /**
     * Success is treated as a registration (onLoginSuccess(true)) whatever value the request
     * emits, and failures share onLoginFailed.
     */
    public void loginByFirstSetUserInfo(LifecycleOwner lifecycleOwner, String nicknameCache,Integer genderCache, String avatarCache, String intro, String birthday, Long cityId, String areaCode,Integer language, String wxInviteCode){
        CentralHub.getService(ILoading.class).showLoading();
        VerifyRepository.getInstance().loginByFirstSetUserInfo(nicknameCache,genderCache,avatarCache,intro,birthday,cityId,areaCode,language,wxInviteCode)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        isAuth -> onLoginSuccess(true),
                        this::onLoginFailed
                );
    }

    /**
     * isRegister is only logged. Routing depends on the teen-mode flag in CommonRepository: when
     * open, the user goes to the teen close screen, otherwise to the main screen with flag true,
     * both from the current top activity.
     */
    private void onLoginSuccess(boolean isRegister){
        Log.i("测试","登录成功 isRegister："+isRegister);
        if (CommonRepository.getInstance().isTeenOpen()){
            RouterImpl.getInstance().toTeenClose(ActivityUtils.getTopActivity());
        }else {
            RouterImpl.getInstance().toMain(ActivityUtils.getTopActivity(), true);
        }
    }

    /**
     * 登录失败
     * @param throwable         原因
     */
    private void onLoginFailed(Throwable throwable){
        // Need-sex responses open sex selection without any profile prefill, unlike the WeChat
        // path. Forbidden accounts get the dialog, and anything else is toasted.
        if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == HttpResponseBaseBean.RESPONSE_CODE_NEED_SEX) {
            RouterImpl.getInstance().toLoginSetSex(ActivityUtils.getTopActivity());
        } else if (throwable instanceof LoginForbiddenException){
            showLoginForbiddenDialog(((LoginForbiddenException) throwable).getData());
        } else {
            CentralHub.getService(IToast.class).toastThrowable(throwable);
        }
    }
    /**
     * data must be non-null, since its fields are read directly. An end time above zero is read as
     * epoch milliseconds in the default time zone; zero or below selects the message without a
     * time.
     */
    public void showLoginForbiddenDialog(LoginForbiddenException.Data data){
        LoginForbiddenDialog dialog = new LoginForbiddenDialog(ActivityUtils.getTopActivity());
        String content ;
        if (data.getEndTime()>0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(data.getEndTime());
            content = I18nUtil.formatString(
                    Utils.getApp().getString(R.string.app_login_forbidden_content_with_time),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)+1,
                    calendar.get(Calendar.DATE),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)
            );
        }else {
            content = Utils.getApp().getString(R.string.app_login_forbidden_content);
        }
        dialog.setContent(content);
        // A null or empty reason passes null, so there is no reason text; otherwise the reason is
        // formatted into the reason template.
        dialog.setReason(TextUtils.isEmpty(data.getReason()) ? null : I18nUtil.formatString(Utils.getApp().getString(R.string.app_login_forbidden_reason), data.getReason()));
        dialog.setListener(new LoginForbiddenDialog.Listener() {
            @Override
            public void onCancel(LoginForbiddenDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(LoginForbiddenDialog dialog) {
                dialog.dismiss();
                // Confirm opens customer service for the user carried in the forbidden data;
                // cancel only closes the dialog.
                CustomerServiceHelper.getInstance().toService(ActivityUtils.getTopActivity(), data.getUser());
            }
        });
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event){
        // Only forbidden data carried by the event is forwarded; any other payload is ignored and
        // the login screen receives null.
        LoginForbiddenException.Data data = event.getData() instanceof LoginForbiddenException.Data ? (LoginForbiddenException.Data) event.getData() : null;
        RouterImpl.getInstance().toLogin(ActivityUtils.getTopActivity(), data);
    }
}
