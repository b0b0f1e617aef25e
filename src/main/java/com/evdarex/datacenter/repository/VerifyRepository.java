/*
 * Runs sign-in, registration and sign-out for the current user and keeps the user's two MQTT
 * connections alive while signed in. Each login or register method first stores the server token,
 * then calls prepareModules. That step loads the user's profile, opens per-user settings and the
 * database, starts the MQTT connect, runs every module's doLogin, sets the logged-in flag, posts
 * LoginEvent and then queues topic subscription and a heartbeat. Any failure other than the
 * need-sex error runs forceLogout, which tears down MQTT, the modules, storage and tokens in that
 * order. MQTT messages are parsed for their type, passed to registered INotifyHandlers and turned
 * into typed events on this repository's bus; events from the HTTP converter and the modules are
 * re-posted there.
 */
package com.evdarex.datacenter.repository;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.core.utils.AsyncTaskManager;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.BaseModule;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.db.DatabaseHelper;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.BlackOPTEvent;
import com.evdarex.datacenter.event.IMGreetLimitedEvent;
import com.evdarex.datacenter.event.IMUnreadLimitedEvent;
import com.evdarex.datacenter.event.IMVideoCallRefusedLimitedEvent;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.ModuleForceLogoutEvent;
import com.evdarex.datacenter.event.NeedCertifyEvent;
import com.evdarex.datacenter.event.NeedRealPersonEvent;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.event.NotEnoughMoneyEvent;
import com.evdarex.datacenter.event.RegisterEvent;
import com.evdarex.datacenter.event.ReportSecurityTokenEvent;
import com.evdarex.datacenter.event.TokenInvalidEvent;
import com.evdarex.datacenter.exception.MQTTConnectException;
import com.evdarex.datacenter.http.HttpConverter;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.HttpWrapper;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.datacenter.http.modules.base.user.common.beans.MQTTBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.Api;
import com.evdarex.datacenter.mqtt.MQTTClient;
import com.evdarex.datacenter.notify.ClubBeRemovedNotify;
import com.evdarex.datacenter.notify.ClubCreatedNotify;
import com.evdarex.datacenter.notify.ClubDismissedNotify;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.notify.LuckyGiftPondRewardNotify;
import com.evdarex.datacenter.notify.LuckyGiftRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTPromptNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTReportSecurityTokenNotify;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.datacenter.notify.TokenInvalidNotify;
import com.evdarex.datacenter.notify.UserCharmLevelChangedNotify;
import com.evdarex.datacenter.notify.UserLevelChangedNotify;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.proxy.UserInfoProxy;
import com.evdarex.datacenter.proxy.UserSettingInfoProxy;
import com.evdarex.datacenter.utils.MQTTUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册仓库
 * 注意，利用EventBus订阅，回调方法所在线程均为主线程
 */
public class VerifyRepository extends BaseRepository {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile VerifyRepository sInstance;
    private static final String TAG = "VerifyRepository";
    /**
     * Static handle for the one heartbeat schedule; initHeartbeat replaces it and doLogoutUserMQTT
     * cancels it and sets it to null.
     */
    private static ScheduledFuture<?> sHeartbeatFuture;

    /**
     * Client connected with cleanSession true; it carries the system, online, danmu and update
     * topics and the heartbeat. It is assigned only after both clients have connected and is null
     * before that and after logout.
     */
    private MQTTClient mUserMQTTOnline;
    /**
     * Client connected with cleanSession false; it carries the user and public topics. Like the
     * online client, it is assigned only after both connects succeed.
     */
    private MQTTClient mUserMQTTOffline;
    /**
     * Set to true only after every module's doLogin succeeds and set back to false in
     * doForceLogout, where it makes sure LogoutEvent is posted once per session.
     */
    private boolean isLogined = false;
    /**
     * Code of the current login path, as passed to prepareModules: 0 token check, 1 account, 2
     * phone and password, 3 phone code, 4 third party, 5 loginByDypns, 6 phone register, 7 account
     * register. It is written before the prepare work starts, so it keeps its value even if that
     * work fails.
     */
    private int loginType;
    /**
     * Runs loginUserMQTT, subscribeUserMQTT and logoutUserMQTT as tasks; each task calls its
     * finished listener in doFinally, so the manager learns when the task ends even if it fails.
     */
    private final AsyncTaskManager mTaskManagerMQTT = new AsyncTaskManager();
    /**
     * Holds forceLogout tasks, kept apart from the MQTT manager because doForceLogout itself
     * queues logoutUserMQTT on the MQTT manager.
     */
    private final AsyncTaskManager mTaskManagerLogout = new AsyncTaskManager();

    /**
     * Handlers are called in the order they were added, for every MQTT message whose type field
     * parses. ArrayList allows duplicates, and remove drops only the first match.
     */
    private final List<INotifyHandler> mNotifyHandlers = new ArrayList<>();

    /**
     * Subscribes to HttpConverter.EVENT_BUS and to the bus of each module that DataCenter lists at
     * creation time; modules added later are not subscribed. Through these buses the
     * token-invalid, limit and module-logout events arrive here.
     */
    private VerifyRepository() {
        HttpConverter.EVENT_BUS.register(this);
        List<BaseModule> modules = DataCenter.getInstance().getModules();
        if (modules != null && modules.size() > 0) {
            for (BaseModule module : modules) {
                module.getEventBus().register(this);
            }
        }
    }

    /**
     * Lazy singleton with double-checked locking; the first call also performs the bus
     * registrations in the constructor.
     */
    public static VerifyRepository getInstance() {
        if (sInstance == null) {
            synchronized (VerifyRepository.class) {
                if (sInstance == null) {
                    sInstance = new VerifyRepository();
                }
            }
        }
        return sInstance;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Restores a session from the token already stored: runs prepareModules with type 0 and no
     * register flag. Once that succeeds, it starts a token validity check without waiting for it,
     * so the returned Boolean comes out before the check ends. If the server later reports the
     * token as invalid, onTokenInvalid(null) logs out locally.
     */
    public Single<Boolean> validToken() {
        return prepareModules(0, false)
                .observeOn(AndroidSchedulers.mainThread())
                .map(aBoolean -> {
                    // Check errors are only logged, so a failed check leaves the user logged in.
                    Api.isTokenValid()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(isTokenValidBean -> {
                                if (!isTokenValidBean.getValid()) {
                                    onTokenInvalid(null);
                                }
                            }, throwable -> Log.e(TAG, "isTokenValid exception", throwable));
                    return aBoolean;
                });
    }

    /**
     * Completes a first-time profile: it saves the profile fields, binds the invitation code if
     * one is given, sets the message-reward flag and then runs prepareModules. Login type is the
     * field's current value and the register flag is false. Example: gender 0 sets the reward flag
     * to true; gender 1 or null sets it to false.
     */
    public Single<Boolean> loginByFirstSetUserInfo(String nick, Integer gender, String portrait, String sign, String region, Long birthday, String job, Integer star, String invitationCode) {

        return SelfRepository.getInstance().modifySelfUserInfo(nick, portrait, gender, sign, region, birthday, job, star)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> {
                    // An empty or null code skips the bind step entirely.
                    if (TextUtils.isEmpty(invitationCode)) {
                        return Single.just(true);
                    } else {
                        // A bind result or a bind failure both become true, so a bad invitation
                        // code never stops the login.
                        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.bind(invitationCode)
                                .map(optional -> true).onErrorReturnItem(true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> {
                    //收到消息奖励映射
                    MoLiaoRepository.getInstance().setIsShowMessageReward(gender != null && gender == 0);
                    // Passes the loginType field as it was left by the previous prepareModules
                    // call, so LoginEvent repeats the earlier code instead of a new one.
                    return VerifyRepository.getInstance().prepareModules(loginType, false);
                });
    }

    /**
     * The password goes through CommonUtil.encryptPassword before it is sent. The returned token
     * is stored before prepareModules(1, false), whose requests come after it. Unlike the
     * code-based and register paths, there is no device id header step first.
     */
    public Single<Boolean> loginByAccount(String account, String password) {
        return Api.loginByAccount(account, CommonUtil.encryptPassword(password))
                .observeOn(AndroidSchedulers.mainThread())
                .map(loginByAccountBean -> {
                    SelfInfoProxy.getInstance().setToken(loginByAccountBean.getToken());
                    return true;
                })
                .flatMap(aBoolean -> prepareModules(1, false));
    }

    /**
     * Same flow as loginByAccount but against the phone endpoint, with login type 2.
     */
    public Single<Boolean> loginByPhone(String phone, String password) {
        return Api.loginByPhone(phone, CommonUtil.encryptPassword(password))
                .observeOn(AndroidSchedulers.mainThread())
                .map(loginByPhoneBean -> {
                    SelfInfoProxy.getInstance().setToken(loginByPhoneBean.getToken());
                    return true;
                })
                .flatMap(aBoolean -> prepareModules(2, false));
    }

    /**
     * Sets the device id header before sending the code. The response's register flag decides
     * whether prepareModules posts RegisterEvent; Boolean.TRUE.equals treats a null flag as false,
     * so a missing flag counts as an existing account.
     */
    public Single<Boolean> loginByPhoneCode(String phone, String code) {
        return CentralHub.getService(IHttpHeader.class).setDeviceIdHeader()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> Api.loginByPhoneCode(phone, code))
                .observeOn(AndroidSchedulers.mainThread())
                .map(loginByPhoneCodeBean -> {
                    SelfInfoProxy.getInstance().setToken(loginByPhoneCodeBean.getToken());
                    return loginByPhoneCodeBean;
                })
                .flatMap(loginByPhoneCodeBean -> prepareModules(3, Boolean.TRUE.equals(loginByPhoneCodeBean.getRegister())));
    }

    /**
     * Third-party login with type 4; the two null arguments leave those request fields unset.
     * Whether this counts as a new account comes from the response's register flag, with null
     * treated as false.
     */
    public Single<Boolean> loginByTripartite(int type, String auth2Token, String openId) {
        return CentralHub.getService(IHttpHeader.class).setDeviceIdHeader()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> Api.loginByTripartite(type, auth2Token, null, null, openId))
                .observeOn(AndroidSchedulers.mainThread())
                .map(loginByTripartiteBean -> {
                    SelfInfoProxy.getInstance().setToken(loginByTripartiteBean.getToken());
                    return loginByTripartiteBean;
                }).flatMap(loginByTripartiteBean -> prepareModules(4, Boolean.TRUE.equals(loginByTripartiteBean.getRegister())));
    }

    /**
     * Logs in with a single login token under type 5; the device id header is set first and the
     * register flag is read as in the other token-based paths.
     */
    public Single<Boolean> loginByDypns(String loginToken) {
        return CentralHub.getService(IHttpHeader.class).setDeviceIdHeader()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> Api.loginByDypns(loginToken))
                .observeOn(AndroidSchedulers.mainThread())
                .map(loginByDypnsBean -> {
                    SelfInfoProxy.getInstance().setToken(loginByDypnsBean.getToken());
                    return loginByDypnsBean;
                }).flatMap(loginByDypnsBean -> prepareModules(5, Boolean.TRUE.equals(loginByDypnsBean.getRegister())));
    }

    /**
     * User-started logout: the server is told, and LogoutEvent carries code 0 with no data.
     */
    public Single<Boolean> logout() {
        return forceLogout(true, 0, null);
    }

    /**
     * The account always counts as new, so prepareModules(6, true) posts RegisterEvent once the
     * user info has loaded. The password is encrypted before sending.
     */
    public Single<Boolean> registerByPhone(String phone, String code, String password, String nickname, String portrait, Integer gender, String invitationCode) {
        return CentralHub.getService(IHttpHeader.class).setDeviceIdHeader()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> Api.registerByPhone(phone, code, CommonUtil.encryptPassword(password), nickname, portrait, gender, invitationCode))
                .observeOn(AndroidSchedulers.mainThread())
                .map(registerByPhoneBean -> {
                    SelfInfoProxy.getInstance().setToken(registerByPhoneBean.getToken());
                    return true;
                }).flatMap(aBoolean -> prepareModules(6, true));
    }

    /**
     * Same as registerByPhone but against the account endpoint, with login type 7.
     */
    public Single<Boolean> registerByAccount(String account, String password, String nickname, String portrait, Integer gender, String invitationCode) {
        return CentralHub.getService(IHttpHeader.class).setDeviceIdHeader()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> Api.registerByAccount(account, CommonUtil.encryptPassword(password), nickname, portrait, gender, invitationCode))
                .observeOn(AndroidSchedulers.mainThread())
                .map(registerByAccountBean -> {
                    SelfInfoProxy.getInstance().setToken(registerByAccountBean.getToken());
                    return true;
                })
                .flatMap(aBoolean -> prepareModules(7, true));
    }

    /**
     * Null until both MQTT clients have connected, and again after MQTT logout or a failed
     * connect.
     */
    public MQTTClient getUserMQTTOnline() {
        return mUserMQTTOnline;
    }

    public MQTTClient getUserMQTTOffline() {
        return mUserMQTTOffline;
    }

    /**
     * Not deduplicated; a handler added twice is called twice for each message.
     */
    public void addNotifyHandler(INotifyHandler handler) {
        mNotifyHandlers.add(handler);
    }

    public void removeNotifyHandler(INotifyHandler handler) {
        mNotifyHandlers.remove(handler);
    }

    /**
     * Shared second half of every login. The module doLogin calls run only after prepareCommon
     * succeeds. A success marks the session and posts LoginEvent. A failure, except the need-sex
     * error, runs a full forceLogout with code 3 and then re-emits the original error to the
     * caller.
     */
    private Single<Boolean> prepareModules(int loginType, boolean isRegister) {
        this.loginType = loginType;
        return prepareCommon(isRegister)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> {
                    List<BaseModule> modules = DataCenter.getInstance().getModules();
                    // Each doLogin is chained with zipWith, so all run and the result waits for
                    // all of them. With three modules the shape is ((m1 zip m2) zip m3), and any
                    // single failure fails the whole login. With no modules the step succeeds at
                    // once.
                    if (modules != null && modules.size() != 0) {
                        Single<Boolean> result = null;
                        for (BaseModule module : modules) {
                            if (result == null) {
                                result = module.doLogin();
                            } else {
                                result = result.zipWith(module.doLogin(), (aBoolean1, aBoolean2) -> true);
                            }
                        }
                        return result;
                    } else {
                        return Single.just(true);
                    }
                })
                .map(aBoolean -> {
                    // Runs on the main thread after all modules succeed; subscribers of LoginEvent
                    // read the type captured in the argument, not the field.
                    isLogined = true;
                    getEventBus().post(new LoginEvent(loginType));
                    // Once this value is emitted, doAfterSuccess queues topic subscription on the
                    // MQTT task manager behind the connect started in prepareCommon; its errors
                    // are only logged and do not fail the login.
                    return aBoolean;
                })
                .doAfterSuccess(aBoolean -> subscribeUserMQTT()
                        .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "loginUserMQTT exception", throwable))
                )
                .onErrorResumeNext(throwable -> {
                    // The need-sex error is passed on without logging out, so the stored token and
                    // the opened storage stay in place for the next step.
                    if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == HttpResponseBaseBean.RESPONSE_CODE_NEED_SEX) {//需要选择性别
                        return Single.error(throwable);
                    } else {
                        Object data = null;
                        // Only LoginForbiddenException carries extra data; it is handed to
                        // LogoutEvent so subscribers can show why login was refused.
                        if (throwable instanceof LoginForbiddenException) {
                            data = ((LoginForbiddenException) throwable).getData();
                        }
                        // Logs out with the server notified and code 3, then always ends in the
                        // original error. If the logout itself fails, that failure is logged and
                        // the caller still gets the original error, not the logout error.
                        return forceLogout(true, 3, data)
                                .onErrorResumeNext(throwable1 -> {
                                    Log.e(TAG, "forceLogout exception", throwable1);
                                    return Single.error(throwable);
                                })
                                .flatMap(aBoolean -> Single.error(throwable));
                    }
                });
    }

    /**
     * Loads the user's own info and uses its id to open per-user settings and the database, then
     * saves the info locally. It starts the MQTT connect without waiting for it and loads five
     * extra data sets in parallel with Single.zip. Any error from these fails the chain, which
     * prepareModules then handles.
     */
    private Single<Boolean> prepareCommon(boolean isRegister) {
        return com.evdarex.datacenter.http.modules.base.user.mine.Api.userInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(userInfoBean -> {
                    if (isRegister) {
                        // Posted before the gender check, so a new account triggers RegisterEvent
                        // even when the need-sex error follows.
                        getEventBus().post(new RegisterEvent(userInfoBean.getUserId()));
                    }
                    if (userInfoBean.getGender() == 2) {
                        // Throwing inside flatMap turns into an error signal; prepareModules
                        // passes this code through unchanged instead of logging out.
                        throw new ApiException(HttpResponseBaseBean.RESPONSE_CODE_NEED_SEX, Utils.getApp().getString(R.string.datacenter_need_set_sex));
                    }
                    // Settings are opened before the database and closed before it in
                    // doForceLogout.
                    UserSettingInfoProxy.getInstance().open(userInfoBean.getUserId());
                    return DatabaseHelper.getInstance().openAsync(String.valueOf(userInfoBean.getUserId()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(aBoolean -> SelfRepository.getInstance().saveSelfInfo(userInfoBean))
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(tUser -> {
                                //连接用户MQTT
                                loginUserMQTT()
                                        .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "loginUserMQTT exception", throwable));
                                // The connect result is not awaited; errors, including the
                                // "already exist" case on a repeat login, are only logged.
                                return tUser;
                            })
                            .doOnError(e -> e.printStackTrace())
                            .flatMap(tUser -> Single.zip(
                                    //加载用户扩展信息
                                    UserRepository.getInstance().getUserExtendInfosNullableFromServer(Collections.singletonList(userInfoBean.getUserId())),
                                    //加载用户家族id
                                    SelfRepository.getInstance().getSelfFamilyIdFromServer(),
                                    //加载金币数
                                    SelfRepository.getInstance().getSelfCoinNum(1),
                                    //加载首次充值的到期时间
                                    SelfRepository.getInstance().getSelfFirstRechargeDiscountDeadlineFromServer(),
                                    //加载VIP信息
                                    SelfRepository.getInstance().getSelfVipInfoFromServer(),
                                    (userInfoBeans, aLong, coinNumBean, deadline, aBoolean1) -> true
                            ));
                });
    }

    /**
     * Wraps doLoginUserMQTT as a task on mTaskManagerMQTT and passes its outcome to the returned
     * Single; the finished listener runs after either outcome.
     */
    private Single<Boolean> loginUserMQTT() {
        return Single.<Boolean>create(emitter -> {
            mTaskManagerMQTT.addTask(onFinishedListener -> doLoginUserMQTT()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(onFinishedListener::run)
                    .subscribe(emitter::onSuccess, emitter::onError)
            );
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the online (true) and offline (false) MQTT settings in parallel, creates a client
     * for each and connects both. Both fields are stored only when both connects succeed; if
     * either fails, both clients are released. It refuses to run while either client field is
     * already set.
     */
    private Single<Boolean> doLoginUserMQTT() {
        //判断是否已经登陆了
        if (mUserMQTTOnline != null || mUserMQTTOffline != null) {
            return Single.error(new Exception("User MQTT already exist."));
        }

        //获取MQTT信息
        return Single.zip(
                com.evdarex.datacenter.http.modules.base.user.common.Api.getMQTT(true),
                com.evdarex.datacenter.http.modules.base.user.common.Api.getMQTT(false),
                (mqttBeanOnline, mqttBeanOffline) -> new Object[]{mqttBeanOnline, mqttBeanOffline}
        ).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(objects -> {
                    // The indexes follow the order of the zip arguments above: online first, then
                    // offline.
                    MQTTBean mqttBeanOnline = (MQTTBean) objects[0];
                    MQTTBean mqttBeanOffline = (MQTTBean) objects[1];

                    // Each client's bus is registered before connecting, so its MQTTEvents reach
                    // onMQTTNotify from the first message on.
                    MQTTClient mqttClientOnline = new MQTTClient();
                    mqttClientOnline.getEventBus().register(this);
                    MQTTClient mqttClientOffline = new MQTTClient();
                    mqttClientOffline.getEventBus().register(this);
                    //链接MQTT
                    return Single.zip(
                            connectUserMQTT(mqttClientOnline, mqttBeanOnline, "R", true),
                            connectUserMQTT(mqttClientOffline, mqttBeanOffline, "R", false),
                            (aBoolean, aBoolean2) -> true
                    ).subscribeOn(AndroidSchedulers.mainThread())
                            .map(aBoolean -> {
                                //链接成功，保存Client变量
                                mUserMQTTOnline = mqttClientOnline;
                                // Both fields are set together, so doSubscribeUserMQTT sees either
                                // both clients or neither.
                                mUserMQTTOffline = mqttClientOffline;
                                return aBoolean;
                            })
                            .doOnError(throwable -> {
                                //链接失败，清空Client变量，释放资源
                                mUserMQTTOnline = null;
                                mUserMQTTOffline = null;
                                // Both clients are unregistered and destroyed, including the one
                                // that may have connected, because neither was stored.
                                mqttClientOnline.getEventBus().unregister(VerifyRepository.this);
                                mqttClientOnline.destroy();
                                mqttClientOffline.getEventBus().unregister(VerifyRepository.this);
                                mqttClientOffline.destroy();
                            });
                });
    }

    /**
     * Turns MQTTClient's callback-based connect into a Single. The password is the prefix, a pipe
     * and the token; for example, prefix "R" and token "abc" give "R|abc". The token and its
     * expiry time are also passed on their own. A failed connect becomes an MQTTConnectException
     * that keeps the client's code and message.
     */
    private Single<Boolean> connectUserMQTT(MQTTClient mqttClient, MQTTBean mqttBean, String string, boolean cleanSession) {
        return Single.<Boolean>create(emitter -> mqttClient.connect(
                mqttBean.getServerUrl(),
                mqttBean.getPort(),
                mqttBean.getClientId(),
                mqttBean.getUsername(),
                string + "|" + mqttBean.getToken(),
                cleanSession,
                mqttBean.getToken(),
                mqttBean.getExpireTime(),
                new MQTTClient.MQTTConnectListener() {
                    @Override
                    public void onSuccess() {
                        emitter.onSuccess(true);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Log.e("mqtt", "mqtt连接出错" + message);
                        emitter.onError(new MQTTConnectException(code, message));
                    }
                }
        )).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queued on the same task manager as the connect, after the connect task queued by
     * prepareCommon, so it runs once that task has finished.
     */
    private Single<Boolean> subscribeUserMQTT() {
        return Single.<Boolean>create(emitter -> {
            mTaskManagerMQTT.addTask(onFinishedListener -> doSubscribeUserMQTT()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(onFinishedListener::run)
                    .subscribe(emitter::onSuccess, emitter::onError)
            );
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Needs both clients; otherwise it fails with "User MQTT not exist." It loads seven topic
     * descriptions in parallel and subscribes them, split between the online and offline clients,
     * and then starts the heartbeat on the online client.
     */
    private Single<Boolean> doSubscribeUserMQTT() {
        if (mUserMQTTOnline == null || mUserMQTTOffline == null) {
            return Single.error(new Exception("User MQTT not exist."));
        }

        //loading mqtt topics
        return Single.zip(
                MQTTUtil.getSystemTopic(),
                MQTTUtil.getUserOnlineTopic(),
                MQTTUtil.getUserTopic(),
                MQTTUtil.getUserDanMuTopic(),
                MQTTUtil.getUpdateTopic(),
                MQTTUtil.getPublicTopic(),
                MQTTUtil.getUserHeartbeatTopicInfo(),
                (systemTopicInfo, onlineTopicInfo, userTopicInfo, userDanmuTopicInfo,updateTopicInfo, publicTopicInfo,heartbeatTopicInfo) -> new Object[]{
                        systemTopicInfo, onlineTopicInfo, userTopicInfo,userDanmuTopicInfo,updateTopicInfo,publicTopicInfo,heartbeatTopicInfo }
        ).subscribeOn(AndroidSchedulers.mainThread())
                .map(objects -> {
                    // Casts follow the order of the seven zip arguments; adding a topic means
                    // updating the array, the indexes and the lambda together.
                    MQTTClient.TopicInfo systemTopicInfo = (MQTTClient.TopicInfo) objects[0];
                    MQTTClient.TopicInfo onlineTopicInfo = (MQTTClient.TopicInfo) objects[1];
                    MQTTClient.TopicInfo userTopicInfo = (MQTTClient.TopicInfo) objects[2];
                    MQTTClient.TopicInfo userDanmuTopicInfo = (MQTTClient.TopicInfo) objects[3];
                    MQTTClient.TopicInfo updateTopicInfo = (MQTTClient.TopicInfo) objects[4];
                    MQTTClient.TopicInfo publicTopicInfo = (MQTTClient.TopicInfo) objects[5];
                    MQTTClient.TopicInfo heartbeatTopicInfo = (MQTTClient.TopicInfo) objects[6];


                    // Subscriptions pass a null listener, so the result of each subscribe is not
                    // observed here; messages reach onMQTTNotify through the client's event bus.
                    mUserMQTTOnline.subscribe(systemTopicInfo, null);
                    mUserMQTTOnline.subscribe(onlineTopicInfo, null);
                    mUserMQTTOnline.subscribe(userDanmuTopicInfo, null);
                    mUserMQTTOnline.subscribe(updateTopicInfo, null);
                    initHeartbeat(mUserMQTTOnline,heartbeatTopicInfo);
                    mUserMQTTOffline.subscribe(userTopicInfo, null);
                    mUserMQTTOffline.subscribe(publicTopicInfo, null);
                    return true;
                });
    }

    /**
     * Schedules a heartbeat publish on the shared scheduled executor: first after 1 second, then
     * 30 seconds after each run ends. Each run sends only while the client is connected. The JSON
     * body has clientId, userId when a local self user exists, and the time in whole seconds; for
     * example, 12345678 ms becomes 12345. Publish failures are only logged.
     */
    private static void initHeartbeat(MQTTClient mUserMQTTOnline, MQTTClient.TopicInfo heartbeatTopicInfo) {
        if (mUserMQTTOnline!=null) {
            Runnable r = ()->{
                if (mUserMQTTOnline.isConnected()){
                    TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                    Map<String,Object>body = new HashMap<>();
                    body.put("clientId",mUserMQTTOnline.getClientId());
                    if (user!=null) {
                        body.put("userId",user.getUserId());
                    }
                    body.put("timestamp",System.currentTimeMillis()/1000);
                    mUserMQTTOnline.send(heartbeatTopicInfo.getTopic(), JSON.toJSONString(body), heartbeatTopicInfo.getQos(), new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {

                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.d(TAG, "onFailure: 心跳失败");
                        }
                    });
                }
            };
            // Cancelling the old schedule with false lets a running publish finish, and leaves
            // only one schedule started by this method.
            if (sHeartbeatFuture != null) {
                sHeartbeatFuture.cancel(false);
            }
            // scheduleWithFixedDelay measures the 30 seconds from the end of the previous run, so
            // a slow send pushes the next one back instead of piling them up.
            sHeartbeatFuture = CommonUtil.getScheduledExecutorService().scheduleWithFixedDelay(r, 1, 30, TimeUnit.SECONDS);
        }
    }

    /**
     * Queued on mTaskManagerMQTT, the same manager as connect and subscribe, with the outcome
     * passed to the returned Single.
     */
    private Single<Boolean> logoutUserMQTT() {
        return Single.<Boolean>create(emitter -> {
            mTaskManagerMQTT.addTask(onFinishedListener -> doLogoutUserMQTT()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(onFinishedListener::run)
                    .subscribe(emitter::onSuccess, emitter::onError)
            );
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stops the heartbeat first, so no publish is scheduled after a client is destroyed. It then
     * unregisters, destroys and clears both clients, and always reports success.
     */
    private Single<Boolean> doLogoutUserMQTT() {
        return Single.<Boolean>create(emitter -> {
            if (sHeartbeatFuture != null) {
                sHeartbeatFuture.cancel(false);
                sHeartbeatFuture = null;
            }
            if (mUserMQTTOnline != null || mUserMQTTOffline != null) {
                mUserMQTTOnline.getEventBus().unregister(VerifyRepository.this);
                mUserMQTTOnline.destroy();
                mUserMQTTOnline = null;
                mUserMQTTOffline.getEventBus().unregister(VerifyRepository.this);
                mUserMQTTOffline.destroy();
                mUserMQTTOffline = null;
            }
            emitter.onSuccess(true);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps doForceLogout as a task on mTaskManagerLogout and passes its result to the caller; the
     * finished listener runs after either outcome.
     */
    private Single<Boolean> forceLogout(boolean notifyServer, int code, Object data) {
        return Single.<Boolean>create(emitter -> {
            mTaskManagerLogout.addTask(onFinishedListener -> doForceLogout(notifyServer, code, data)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(onFinishedListener::run)
                    .subscribe(emitter::onSuccess, emitter::onError)
            );
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Tears down a session in order: MQTT and each module's doLogout, all zipped together; then
     * settings and the database; then the optional server logout; then HTTP calls and stored self
     * info. The code and data go into LogoutEvent: 0 user logout, 1 invalid token, 3 failed login,
     * or a code supplied by a module.
     */
    private Single<Boolean> doForceLogout(boolean notifyServer, int code, Object data) {
        Single<Boolean> result = logoutUserMQTT();
        List<BaseModule> modules = DataCenter.getInstance().getModules();
        if (modules != null && modules.size() > 0) {
            for (BaseModule module : modules) {
                // Every module's doLogout is zipped onto the MQTT logout, so they all run. An
                // error from any of them ends the chain before the database is closed or the token
                // is cleared.
                result = result.zipWith(module.doLogout(), (aBoolean, aBoolean2) -> true);
            }
        }
        return result
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> {
                    UserSettingInfoProxy.getInstance().close();
                    return DatabaseHelper.getInstance().closeAsync();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> {
                    if (notifyServer) {
                        // A failed server logout still counts as success, so local cleanup goes on
                        // offline.
                        return Api.logout()
                                .map(optional -> true)
                                .onErrorReturn(throwable -> true);
                    } else {
                        return Single.just(aBoolean);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(aBoolean -> {
                    // Pending requests are cancelled before SelfInfoProxy is cleared, including
                    // the token stored at login.
                    HttpWrapper.cancelAll();
                    SelfInfoProxy.getInstance().clear();
                    if (isLogined) {
                        //防止重复登出
                        isLogined = false;
                        // Only the first logout of a session posts the event; a second forceLogout
                        // still cleans up but posts nothing.
                        getEventBus().post(new LogoutEvent(code, data));
                    }
                    return true;
                });
    }

    /**
     * Reached from the HTTP converter's bus or directly from validToken with a null event, which
     * is never read. It logs out with code 1 and without telling the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInvalid(TokenInvalidEvent event) {
        forceLogout(false, 1, null)
                .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "forceLogout exception", throwable));
    }

    /**
     * Re-posts the same event object on this repository's bus, so subscribers there receive what
     * the HTTP converter or a module raised.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedCertify(NeedCertifyEvent event) {
        getEventBus().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedRealPerson(NeedRealPersonEvent event) {
        getEventBus().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpgrade(NeedUpgradeEvent event) {
        getEventBus().post(event);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotEnoughMoney(NotEnoughMoneyEvent event) {
        getEventBus().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMUnreadLimited(IMUnreadLimitedEvent event) {
        getEventBus().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMGreetLimited(IMGreetLimitedEvent event) {
        getEventBus().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMVideoCallRefusedLimited(IMVideoCallRefusedLimitedEvent event) {
        getEventBus().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportSecurityTokenEvent(ReportSecurityTokenEvent event) {
        getEventBus().post(event);
    }

    /**
     * A module asks for a logout; the server is told, and the module's code goes into LogoutEvent
     * with no data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModuleForceLogout(ModuleForceLogoutEvent event) {
        forceLogout(true, event.getCode(), null)
                .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "forceLogout exception", throwable));
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread in posting order without blocking the MQTT
     * client's thread. Messages that are not valid JSON or have no integer "type" are logged and
     * dropped before any handler sees them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMQTTNotify(MQTTEvent event) {
        //获取类型
        int type;
        try {
            JSONObject jsonObject = new JSONObject(event.getMessage());
            type = jsonObject.getInt("type");
        } catch (JSONException e) {
            Log.e(TAG, "onMQTTNotify exception", e);
            return;
        }

        //分发到具体的Notify处理者
        List<INotifyHandler> list = new ArrayList<>(mNotifyHandlers);
        // The list is copied first, so a handler may add or remove handlers during dispatch
        // without breaking the loop. Handlers get every parsed message, including the types
        // handled by the switch below.
        for (INotifyHandler notifyHandler : list) {
            notifyHandler.handleNotify(type, event);
        }

        //处理
        switch (type) {
            // Logs out, without telling the server, only when one of the listed tokens equals the
            // locally stored token. The punish info goes into LogoutEvent; if no token matches,
            // nothing happens.
            case Constants.TYPE_TOKEN_INVALID: //token无效
                TokenInvalidNotify tokenInvalidNotify = new Gson().fromJson(event.getMessage(), TokenInvalidNotify.class);
                String token = SelfRepository.getInstance().getSelfTokenFromLocal();
                String[] tokens = tokenInvalidNotify.getData().getTokens();
                for (String token2 : tokens) {
                    if (token2.equals(token)) {
                        forceLogout(false, 1, tokenInvalidNotify.getData().getPunishInfo())
                                .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "forceLogout exception", throwable));
                        // Returns straight after the first match, so a token listed twice triggers
                        // only one logout.
                        return;
                    }
                }
                break;
            case Constants.TYPE_CLUB_DISMISSED: //家族解散
                ClubDismissedNotify clubDismissedNotify = new Gson().fromJson(event.getMessage(), ClubDismissedNotify.class);
                getEventBus().post(clubDismissedNotify);
                break;
            case Constants.TYPE_CLUB_BE_REMOVED: //家族已被删除
                ClubBeRemovedNotify clubBeRemovedNotify = new Gson().fromJson(event.getMessage(), ClubBeRemovedNotify.class);
                getEventBus().post(clubBeRemovedNotify);
                break;
            case Constants.TYPE_CLUB_CREATED: //家族创建成功
                ClubCreatedNotify clubCreatedNotify = new Gson().fromJson(event.getMessage(), ClubCreatedNotify.class);
                getEventBus().post(clubCreatedNotify);
                break;
            case Constants.TYPE_LUCKY_GIFT_REWARD: //幸运礼物奖励下发
                LuckyGiftRewardNotify giftRewardNotify = new Gson().fromJson(event.getMessage(), LuckyGiftRewardNotify.class);
                getEventBus().post(giftRewardNotify);
                break;
            case Constants.TYPE_LUCKY_GIFT_POND_REWARD: //幸运礼物奖池奖励下发
                LuckyGiftPondRewardNotify giftPondRewardNotify = new Gson().fromJson(event.getMessage(), LuckyGiftPondRewardNotify.class);
                getEventBus().post(giftPondRewardNotify);
                break;
            case Constants.TYPE_GAME_BOX_CREATED://盲盒游戏创建成功
                GameBoxCreatedNotify gameBoxCreatedNotify = new Gson().fromJson(event.getMessage(), GameBoxCreatedNotify.class);
                getEventBus().post(gameBoxCreatedNotify);
                break;
            case Constants.TYPE_ROOM_GIFT_SENT:
                RoomGiftSentNotify roomGiftSentNotify = new Gson().fromJson(event.getMessage(), RoomGiftSentNotify.class);
                getEventBus().post(roomGiftSentNotify);
                break;
            // Updates the cached self user's level and saves it, then posts the notify in
            // doFinally. Subscribers get the event whether the save succeeds or fails, and when it
            // succeeds they can read the new level locally. With no local self user, the notify is
            // posted at once.
            case Constants.TYPE_USER_LEVEL_CHANGED://用户等级发生了变化
                UserLevelChangedNotify userLevelChangedNotify = new Gson().fromJson(event.getMessage(), UserLevelChangedNotify.class);
                TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (user != null) {
                    user.setLevel(userLevelChangedNotify.getData().getLevel());
                    UserInfoProxy.getInstance().addOrUpdateList(Collections.singletonList(user))
                            .doFinally(() -> getEventBus().post(userLevelChangedNotify))
                            .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "update self userInfo exception", throwable));
                } else {
                    getEventBus().post(userLevelChangedNotify);
                }
                break;
            // Same flow as the level change, but for the charm level field.
            case Constants.TYPE_USER_CHARM_LEVEL_CHANGED:
                UserCharmLevelChangedNotify userCharmLevelChangedNotify = new Gson().fromJson(event.getMessage(), UserCharmLevelChangedNotify.class);
                TUser user2 = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (user2 != null) {
                    user2.setCharmLvl(userCharmLevelChangedNotify.getData().getLevel());
                    UserInfoProxy.getInstance().addOrUpdateList(Collections.singletonList(user2))
                            .doFinally(() -> getEventBus().post(userCharmLevelChangedNotify))
                            .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "update self userInfo exception", throwable));
                } else {
                    getEventBus().post(userCharmLevelChangedNotify);
                }
                break;
            case Constants.TYPE_SYSTEM_NOTICE:
                SystemNoticeNotify systemNoticeNotify = new Gson().fromJson(event.getMessage(), SystemNoticeNotify.class);
                getEventBus().post(systemNoticeNotify);
                break;
            case Constants.TYPE_CYCLE_SYSTEM_NOTICE_CHANGED:
                CycleSystemNoticeChangedNotify cycleSystemNoticeChangedNotify = new Gson().fromJson(event.getMessage(), CycleSystemNoticeChangedNotify.class);
                getEventBus().post(cycleSystemNoticeChangedNotify);
                break;
            case Constants.TYPE_EGG_REWARD:
                EggRewardNotify eggRewardNotify = new Gson().fromJson(event.getMessage(), EggRewardNotify.class);
                getEventBus().post(eggRewardNotify);
                break;
            case Constants.TYPE_MO_LIAO_MQTT_REPORT_SECURITY_TOKEN:
                // Not forwarded as the raw notify; only the bizId is taken out and posted as
                // ReportSecurityTokenEvent.
                MoLiaoMQTTReportSecurityTokenNotify notify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTReportSecurityTokenNotify.class);
                getEventBus().post(new ReportSecurityTokenEvent(notify.getData().getBizId()));
                break;
            case Constants.TYPE_MO_LIAO_MQTT_PROMPT:
                MoLiaoMQTTPromptNotify promptNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTPromptNotify.class);
                getEventBus().post(promptNotify);
                break;

            // The only case wrapped in try/catch; an exception from parsing or posting here is
            // printed and the message is dropped.
            case Constants.TYPE_BLACK_TO_LIST_OPERATED:
                try {
                    BlackOPTEvent blackOPTEvent = new Gson().fromJson(event.getMessage(), BlackOPTEvent.class);
                    getEventBus().post(blackOPTEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public static void initHt() {}

}
