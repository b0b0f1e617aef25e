/*
 * Singleton repository that serves app-wide configuration, version updates, privacy consent and
 * teen-mode state by sitting in front of several cache proxies and HTTP API classes. Each
 * FromLocal method reads a proxy's cached data, each matching FromServer method fetches over HTTP
 * and writes the result back into that proxy, and each PreferLocal method picks between the two
 * depending on whether the cache is null. checkConfig builds on these to make sure the four
 * business configs exist before asking every registered module to check its own. checkVersion,
 * downloadApp and installApp form the update path. Config-changed events from the proxies' buses
 * are re-posted on this repository's own bus.
 */
package com.evdarex.datacenter.repository;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IDownloader;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.BaseModule;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.event.ApiConfigChangedEvent;
import com.evdarex.datacenter.event.PrivacyAgreedEvent;
import com.evdarex.datacenter.event.PrivilegeConfigChangedEvent;
import com.evdarex.datacenter.event.ServerConfigChangedEvent;
import com.evdarex.datacenter.http.DownloadResponseBody;
import com.evdarex.datacenter.http.HttpMethods;
import com.evdarex.datacenter.http.modules.Api;
import com.evdarex.datacenter.http.modules.base.base.common.beans.ActivateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CloseStateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.LoginParam;
import com.evdarex.datacenter.http.modules.base.base.common.beans.SmsTzBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.TieBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.WxPriceBean;
import com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.datacenter.proxy.ApiConfigProxy;
import com.evdarex.datacenter.proxy.AppProxy;
import com.evdarex.datacenter.proxy.CharmLevelConfigProxy;
import com.evdarex.datacenter.proxy.CityConfigProxy;
import com.evdarex.datacenter.proxy.LevelConfigProxy;
import com.evdarex.datacenter.proxy.PrivilegeConfigProxy;
import com.evdarex.datacenter.proxy.ProvinceCityProxy;
import com.evdarex.datacenter.proxy.ServerConfigProxy;
import com.evdarex.datacenter.proxy.TeenProxy;
import com.evdarex.datacenter.proxy.beans.CityConfig;
import com.evdarex.datacenter.proxy.beans.ProvinceCityBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.utils.ConfigUtil;
import com.evdarex.datacenter.utils.FileUtil;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CommonRepository extends BaseRepository {
    private final static String TAG = "CommonRepository";
    /**
     * Volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-constructed repository.
     */
    private static volatile CommonRepository sInstance = null;

    /**
     * Runs only once, from getInstance, which matters because greenrobot EventBus throws if the
     * same subscriber registers twice on one bus.
     */
    private CommonRepository() {
        ServerConfigProxy.getInstance().getEventBus().register(this);
        ApiConfigProxy.getInstance().getEventBus().register(this);
        PrivilegeConfigProxy.getInstance().getEventBus().register(this);
        LevelConfigProxy.getInstance().getEventBus().register(this);
        CharmLevelConfigProxy.getInstance().getEventBus().register(this);
    }

    public static CommonRepository getInstance() {
        // The first null check skips locking once the instance exists; the second, inside the
        // lock, stops two threads that both passed the first check from each creating an instance.
        if (sInstance == null) {
            synchronized (CommonRepository.class) {
                if (sInstance == null) {
                    sInstance = new CommonRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取行政区配置
     * @return 行政区信息
     */
    public CityConfig getCityConfigFromLocal() {
        return CityConfigProxy.getInstance().getData();
    }

    public List<ProvinceCityBean> getProvinceCity() {
        return ProvinceCityProxy.getInstance().getData();
    }


    /**
     * 获取服务器配置
     *
     * @return 服务器配置
     */
    public ServerConfigBean getServerConfigFromLocal() {
        return ServerConfigProxy.getInstance().getData();
    }

    /**
     * 获取配置
     *
     * @return 服务器配置
     */
    public Single<ServerConfigBean> getServerConfigFromServer(IConfigProvider service) {
        // The map step stores the fetched bean in ServerConfigProxy on the main thread before
        // passing it on, so the cache changes only when someone subscribes and the request
        // succeeds.
        return Api.getServerConfig(service)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    ServerConfigProxy.getInstance().setData(bean);
                    return bean;
                });
    }

    /**
     * 获取更新配置
     *
     * @return 配置
     */
    public Single<AndroidBean> getUpdateConfig(String url,IConfigProvider service) {
        // The map passes the bean through unchanged, so the only effect beyond the API call is
        // delivering the result on the main thread; nothing is cached here.
        return Api.getUpdateConfig(url,service)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    return bean;
                });
    }
    /**
     * 获取服务器API配置
     *
     * @return 服务器配置
     */
    public ConfigBean getApiConfigFromLocal() {
        return ApiConfigProxy.getInstance().getData();
    }

    /**
     * 获取服务器API配置
     *
     * @return 服务器配置
     */
    public Single<ConfigBean> getApiConfigFromServer() {
        // Fully qualified because the imported Api class has the same simple name; on success the
        // config is cached in ApiConfigProxy on the main thread.
        return com.evdarex.datacenter.http.modules.business.moliao.base.common.Api.getConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    ApiConfigProxy.getInstance().setData(bean);
                    return bean;
                });
    }

    /**
     * 获取服务器配置
     *
     * @return 服务器配置
     */
    public Single<LocalConfigBean> getLocalConfigBeanFromServer() {
        // Unlike the other server fetches, the result is returned as is and is not written into
        // any proxy.
        return com.evdarex.datacenter.http.modules.business.moliao.base.common.Api.getLocalConfig();
    }

    /**
     * 获取API配置
     * 优先返回本地的
     *
     * @return
     */
    public Single<ConfigBean> getApiConfigPreferLocal() {
        // A non-null cache is returned as an already-completed Single, so no network request is
        // made and stale data is not refreshed here; only a null cache triggers
        // getApiConfigFromServer.
        ConfigBean config = getApiConfigFromLocal();
        if (config == null) {
            return getApiConfigFromServer();
        }
        return Single.just(config);
    }


    /**
     * 获取特权配置
     *
     * @return 特权配置
     */
    public ConfigsBean getPrivilegeConfigFromLocal() {
        return PrivilegeConfigProxy.getInstance().getData();
    }

    /**
     * 获取特权配置
     *
     * @return 特权配置
     */
    public Single<ConfigsBean> getPrivilegeConfigFromServer() {
        // There is no observeOn here, so setData runs on whichever thread the API Single emits on,
        // unlike the level and charm-level fetches.
        return com.evdarex.datacenter.http.modules.base.user.privilege.Api.configs()
                .map(bean -> {
                    PrivilegeConfigProxy.getInstance().setData(bean);
                    return bean;
                });
    }

    /**
     * 获取特权配置
     * 优先返回本地的
     *
     * @return
     */
    public Single<ConfigsBean> getPrivilegeConfigPreferLocal() {
        // Same choice as getApiConfigPreferLocal: a null cache fetches and stores, otherwise the
        // cached value is wrapped and no request is made.
        ConfigsBean config = getPrivilegeConfigFromLocal();
        if (config == null) {
            return getPrivilegeConfigFromServer();
        }
        return Single.just(config);
    }

    /**
     * 获取等级配置
     *
     * @return 等级配置
     */
    public com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean getLevelConfigFromLocal() {
        return LevelConfigProxy.getInstance().getData();
    }

    /**
     * 获取等级配置
     *
     * @return 等级配置
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean> getLevelConfigFromServer() {
        // On success, caches the level config in LevelConfigProxy on the main thread.
        return com.evdarex.datacenter.http.modules.business.moliao.user.level.Api.configs()
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    LevelConfigProxy.getInstance().setData(bean);
                    return bean;
                });
    }

    /**
     * 获取等级配置
     * 优先返回本地的
     *
     * @return 等级配置
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean> getLevelConfigPreferLocal() {
        // A null level cache triggers a fetch that also fills the cache; otherwise the cached
        // value is returned at once.
        com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean config = getLevelConfigFromLocal();
        if (config == null) {
            return getLevelConfigFromServer();
        }
        return Single.just(config);
    }

    /**
     * 获取魅力等级配置
     *
     * @return 等级配置
     */
    public com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean getCharmLevelConfigFromLocal() {
        return CharmLevelConfigProxy.getInstance().getData();
    }

    /**
     * 获取魅力等级配置
     *
     * @return 等级配置
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean> getCharmLevelConfigFromServer() {
        // On success, caches the charm-level config in CharmLevelConfigProxy on the main thread.
        return com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.Api.configs()
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    CharmLevelConfigProxy.getInstance().setData(bean);
                    return bean;
                });
    }

    /**
     * 获取魅力等级配置
     * 优先返回本地的
     *
     * @return 等级配置
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean> getCharmLevelConfigPreferLocal() {
        // A null charm-level cache triggers a fetch that also fills the cache; otherwise the
        // cached value is returned at once.
        com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean config = getCharmLevelConfigFromLocal();
        if (config == null) {
            return getCharmLevelConfigFromServer();
        }
        return Single.just(config);
    }

    /**
     * 是否已同意隐私
     *
     * @return 是/否
     */
    public boolean isPrivacyAgreed() {
        return AppProxy.getInstance().isPrivacyAgreed();
    }

    /**
     * 同意隐私
     */
    public void agreePrivacy() {
        // The flag is stored before the event is posted, so a subscriber that calls
        // isPrivacyAgreed while handling PrivacyAgreedEvent already sees true.
        AppProxy.getInstance().setPrivacyAgreed(true);
        getEventBus().post(new PrivacyAgreedEvent());
    }

    /**
     * 获取验证码
     *
     * @param phone       手机号
     * @param captchaId   极验证id
     * @param captchaCode 极验证码
     * @return 验证码信息
     */
    public Single<VerifyBean> getVerify(String phone, String captchaId, String captchaCode) {
        // The channel code is read from the IConfigProvider service when getVerify is called, not
        // when the returned Single is subscribed.
        return com.evdarex.datacenter.http.modules.business.moliao.base.common.Api.getVerify(
                ConfigUtil.PACKAGE_NAME,
                phone,
                captchaId,
                captchaCode,
                CentralHub
                        .getService(IConfigProvider.class)
                        .getLocalConfig()
                        .getChannelCode());
    }

    /**
     * 获取极验证信息
     *
     * @return 极验证信息
     */
    public Single<CaptchaBean> getCaptcha() {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.getCaptcha();
    }

    /**
     * 获取 bannner
     *
     * @return Banner信息
     */
    public Single<BannersBean> getBanners(int type) {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.banners(type);
    }

    /**
     * 检查应用更新
     *
     * @return 应用更新信息
     */
    public Single<Single<Optional<AndroidBean>>> checkVersion(IConfigProvider service) {
        // Expects a server config to be cached already, because its data is read before any
        // request; the base URL is pointed at the cached API server so the config request can go
        // out.
        ServerConfigBean bean = ServerConfigProxy.getInstance().getData();
        HttpMethods.getInstance().setBaseUrl(bean.getData().getApiServer());
        // If the server config request fails, onErrorReturn falls back to the cached bean, so the
        // update check still runs with cached URLs.
        return getServerConfigFromServer(service)
                .onErrorReturn(e -> bean)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean_server -> {
                    String url = bean_server.getData().getUpdateUrl();
                    String host = bean_server.getData().getUpdateHost();
                    SelfInfo.Info info = SelfRepository.getInstance().getSelfInfoFromLocal();
                    // The request URL is the update host followed by the update path; when a local
                    // user is known, "?userId=" and the id are appended, for example user 42 gives
                    // host+path+"?userId=42".
                    String www_url = host + url;
                    if (info != null)
                        www_url = www_url + "?userId=" + info.getUserId();
                    return getUpdateConfig(www_url,service)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> {
                                HttpMethods.getInstance().setBaseUrl(bean_server.getData().getApiServer());
                            })
                            .map(androidBean -> {
                                if (androidBean != null) {
                                    Log.d("版本对比", "本地:" + AppUtils.getAppVersionCode() + " 线上:" + androidBean.getVersionCode());
                                    // An update is offered only when the remote version code is
                                    // strictly higher: local 12 and remote 13 gives Optional.of;
                                    // local 13 and remote 13 gives empty.
                                    if (AppUtils.getAppVersionCode() < androidBean.getVersionCode()) {
                                        return Optional.of(androidBean);
                                    }
                                }
                                Log.d("版本", "获得的版本信息为空！");
                                return Optional.<AndroidBean>empty();
                            })
                            .onErrorReturn(e -> Optional.<AndroidBean>empty());
                });
    }

    /**
     * 下载应用
     *
     * @param url 地址
     * @return 应用路径
     */
    public Single<String> downloadApp(String url, DownloadResponseBody.Listener progress) {
        // Wraps the callback-based IDownloader in a Single that succeeds with the downloaded
        // file's path or fails with the downloader's error; subscribeOn starts the download call
        // on the main thread.
        return Single
                .<String>create(emitter -> CentralHub
                        .getService(IDownloader.class)
                        .download(url,
                                  6,
                                  false,
                                  ((downloader, current, total) -> {
                                      // Progress is forwarded only while the subscriber is still
                                      // attached and a listener was supplied, so a null progress
                                      // listener is allowed.
                                      if (!emitter.isDisposed() && progress != null) {
                                          progress.onResponseProgress(current, total);
                                      }
                                  }),
                                  new IDownloader.CompletionListener() {
                                    @Override
                                    public void onSuccess(IDownloader downloader, String path) {
                                        emitter.onSuccess(path);
                                    }

                                    @Override
                                    public void onError(IDownloader downloader, Throwable e) {
                                        emitter.onError(e);
                                    }
                                }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 安装应用
     * @param path
     * @return
     */
    public Single<Boolean> installApp(String path) {
        // Passes 644 to FileUtil.chmod on the file before any install attempt.
        FileUtil.chmod(644, path);
        // When the app is in the foreground, the install starts at once and the Single completes
        // immediately with true.
        if (AppUtils.isAppForeground()) {
            AppUtils.installApp(path);
            return Single.just(true);
        } else {
            // Otherwise the install waits for the next switch to the foreground; the returned
            // Single stays pending until then.
            return Single
                    .<Boolean>create(emitter -> {
                        Utils.OnAppStatusChangedListener listener = new Utils.OnAppStatusChangedListener() {
                                @Override
                                public void onForeground(Activity activity) {
                                    // The listener unregisters itself before installing, so a
                                    // later foreground switch cannot start a second install.
                                    AppUtils.unregisterAppStatusChangedListener(this);
                                    AppUtils.installApp(path);
                                    emitter.onSuccess(true);
                                }

                                @Override
                                public void onBackground(Activity activity) {

                                }
                            };
                        AppUtils.registerAppStatusChangedListener(listener);
                        // If the subscriber disposes before the app returns to the foreground, the
                        // listener is removed and no install happens.
                        emitter.setCancellable(() -> AppUtils.unregisterAppStatusChangedListener(listener));
                    })
                    .subscribeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * First makes sure the four common configs exist, then runs every registered module's
     * doCheckConfig and folds them with zipWith; with modules A, B and C the chain is (A zip B)
     * zip C. The result is true only once all of them succeed, and any failure fails the whole
     * Single.
     */
    public Single<Boolean> checkConfig() {
        return checkConfigCommon()
                .flatMap((Function<Boolean, SingleSource<Boolean>>) b -> {
                    List<BaseModule> modules = DataCenter.getInstance().getModules();
                    // A null or empty module list needs no module checks, so the result is true
                    // right away.
                    if (modules == null || modules.size() == 0) {
                        return Single.just(true);
                    }
                    Single<Boolean> single = null;
                    for (BaseModule module : modules) {
                        if (single == null) {
                            single = module.doCheckConfig();
                        } else {
                            single = single.zipWith(module.doCheckConfig(), (BiFunction<Boolean, Boolean, Boolean>) (b1, b2) -> true);
                        }
                    }
                    return single;
                });
    }

    /**
     * 激活渠道
     *
     * @return
     */
    public Single<Optional<ActivateBean>> activate() {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.activate();
    }

    /**
     * 检查当前用户是否是注销状态
     *
     * @param param 登录参数
     * @return
     */
    public Single<CloseStateBean> getUserCloseState(LoginParam param) {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.getUserCloseState(param);
    }

    /**
     * 获取短信通知配置
     *
     * @return
     */
    public Single<SmsTzBean> getSmsNotificationConfig() {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.getSmsNotificationConfig();
    }


    /**
     * 发送短信通知配置
     *
     * @return
     */
    public Single<SmsTzBean> sendSmsNotificationConfig(Long userId) {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.sendSmsNotificationConfig(userId);
    }

    /**
     * 获取微信价格配置
     *
     * @return
     */
    public Single<WxPriceBean> getWxPriceConfig() {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.getWxPriceConfig();
    }

    /**
     * 获取tie配置
     *
     * @return
     */
    public Single<TieBean> getTieConfig() {
        return com.evdarex.datacenter.http.modules.base.base.common.Api.getTieConfig();
    }


    /**
     * 获取服务器时间
     *
     * @return
     */
    public long getServerTime() {
        return HttpMethods.getInstance().getServerTime();
    }


    public boolean isTeenOpen() {
        // Teen mode counts as on exactly when a password is stored.
        return TeenProxy.getInstance().getPassword() != null;
    }

    public boolean openTeen(String password) {
        // When teen mode is already on, returns false and leaves the existing password unchanged.
        if (isTeenOpen()) return false;
        TeenProxy.getInstance().setPassword(password);
        return true;
    }

    public boolean closeTeen(String password) {
        // Closing succeeds at once when teen mode is off; when it is on, the password must be
        // non-null, since equals is called on it, and must match the stored one.
        if (!isTeenOpen()) return true;
        if (password.equals(TeenProxy.getInstance().getPassword())) {
            TeenProxy.getInstance().setPassword(null);
            return true;
        } else {
            return false;
        }
    }

    private Single<Boolean> checkConfigCommon() {
        // Each config that is already cached gets a fire-and-forget refresh that starts when
        // checkConfigCommon is called, updates the cache on success and only logs on failure.
        if (getApiConfigFromLocal() != null) {
            getApiConfigFromServer()
                    .subscribe(Functions.emptyConsumer(),
                               (e) -> {
                                   Log.e(TAG, "getApiConfig exception", e);
                               });
        }
        if (getPrivilegeConfigFromLocal() != null) {
            getPrivilegeConfigFromServer()
                    .subscribe(Functions.emptyConsumer(),
                               (e) -> {
                                   Log.e(TAG, "getPrivilegeConfigFromServer exception", e);
                               });
        }
        if (getLevelConfigFromLocal() != null) {
            getLevelConfigFromServer()
                    .subscribe(Functions.emptyConsumer(),
                               (e) -> {
                                   Log.e(TAG, "getLevelConfigFromServer exception", e);
                               });
        }
        if (getCharmLevelConfigFromLocal() != null) {
            getCharmLevelConfigFromServer()
                    .subscribe(Functions.emptyConsumer(),
                               (e) -> {
                                   Log.e(TAG, "getCharmLevelConfigFromServer exception", e);
                               });
        }

        // The PreferLocal Singles are built here, while the caches are being read, so a cached
        // config completes at once and a missing one is fetched exactly once. The zip fails if any
        // fetch fails and otherwise yields true, and the work is subscribed on the io scheduler.
        return Single
                .zip(getApiConfigPreferLocal(), getPrivilegeConfigPreferLocal(),
                     getLevelConfigPreferLocal(),getCharmLevelConfigPreferLocal(),
                     (Function4<ConfigBean, ConfigsBean, com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean,
                             com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean,
                             Boolean>)
                             (api, privilege, level,charmLevel) -> true)
                .subscribeOn(Schedulers.io());
    }


    /**
     * Re-posts the event from the ServerConfigProxy bus on this repository's bus, so listeners
     * only need to register with the repository.
     */
    @Subscribe
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        getEventBus().post(event);
    }


    /**
     * Relays API-config changes from ApiConfigProxy's bus onto this repository's bus.
     */
    @Subscribe
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        getEventBus().post(event);
    }


    /**
     * Relays privilege-config changes from PrivilegeConfigProxy's bus onto this repository's bus.
     */
    @Subscribe
    public void onPrivilegeConfigChanged(PrivilegeConfigChangedEvent event) {
        getEventBus().post(event);
    }
}
