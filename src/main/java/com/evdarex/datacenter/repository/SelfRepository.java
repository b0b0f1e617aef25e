/*
 * Holds the logged-in user's state and wraps the server calls about that user. The token, id and
 * family id are read from and written to SelfInfoProxy; the full TUser, the VIP info and the
 * first-recharge deadline live in fields that the *FromServer methods fill and onLogout clears.
 * Server results are moved to the main thread before a field changes, and changes to the self
 * user, the VIP info and the deadline are posted on this repository's event bus. The constructor
 * subscribes to the buses of SelfInfoProxy and VerifyRepository; SelfInfoChangedEvent and
 * SelfFamilyIdChangedEvent from them are posted again here, so listeners only need this bus.
 */
package com.evdarex.datacenter.repository;

import android.app.Activity;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.upload.IUploader;
import com.evdarex.centralhub.services.upload.UploadInfoBean;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.FirstRechargeDiscountDeadlineChangedEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.SelfFamilyIdChangedEvent;
import com.evdarex.datacenter.event.SelfInfoChangedEvent;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.event.VipChangedEvent;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyTypeBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.IDBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.VerifyBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusInfoBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.base.user.level.beans.LevelDetailBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.UserInfoBean;
import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.UploadBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CoinLogsSum;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CouponInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.MyChatPrice;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.TodayItemInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.WeChatBuLog;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BindPhoneState;
import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.RatingBean;
import com.evdarex.datacenter.manager.LocationManager;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The logged-in user: token and id (SelfInfoProxy, kept across restarts), the user record, the
 * VIP info and the first-recharge offer (in memory for the session), coins, follows,
 * certification and the account logs.
 */
public class SelfRepository extends BaseRepository {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile SelfRepository sInstance;

    /**
     * Set only in saveSelfInfo and reset to null in onLogout.
     */
    private TUser mSelfUser;
    /**
     * Null until getSelfVipInfoFromServer succeeds; isSelfVip then answers false.
     */
    private InfoBean mVipInfo;
    /**
     * 0 until getSelfFirstRechargeDiscountDeadlineFromServer sets it, and again after logout.
     */
    private long mFirstRechargeDiscountDeadline;

    private SelfRepository() {
        SelfInfoProxy.getInstance().getEventBus().register(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static SelfRepository getInstance() {
        if (sInstance == null) {
            synchronized (SelfRepository.class) {
                if (sInstance == null) {
                    sInstance = new SelfRepository();
                }
            }
        }
        return sInstance;
    }

    public String getSelfTokenFromLocal() {
        return SelfInfoProxy.getInstance().getToken();
    }

    public SelfInfo.Info getSelfInfoFromLocal() {
        return SelfInfoProxy.getInstance().getInfo();
    }

    public Single<SelfInfo.Info> getSelfInfoPreferLocal() {
        SelfInfo.Info info = getSelfInfoFromLocal();
        if (info != null) {
            return Single.just(info);
        }
        // When no info is stored, the server load runs; saveSelfInfo hands the proxy the id as a
        // side effect, so the map reads the info back from the proxy instead of using the loaded
        // TUser.
        return getSelfUserInfoFromServer().map(user -> getSelfInfoFromLocal());
    }

    /**
     * Null until the self user was loaded in this session (at login), and after logout.
     */
    public TUser getSelfUserInfoFromLocal() {
        return mSelfUser;
    }

    public Single<TUser> getSelfUserInfoFromServer() {
        // Two calls in a row: the mine Api gives the id, then saveSelfInfo loads the full record
        // and stores it in mSelfUser.
        return com.evdarex.datacenter.http.modules.base.user.mine.Api.userInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::saveSelfInfo);
    }

    public Single<TUser> getSelfUserInfoPreferLocal() {
        // No expiry: once loaded, the same TUser is returned until logout or the next server load.
        if (mSelfUser != null) {
            return Single.just(mSelfUser);
        }
        return getSelfUserInfoFromServer();
    }

    /**
     * Stores the self id, then loads the full record through the user info Api (which also writes
     * it to the user database) and keeps it as the self user.
     */
    public Single<TUser> saveSelfInfo(UserInfoBean userInfoBean) {
        // A new Info holding only the user id goes to the proxy before the record load starts, so
        // the id is set even if that load fails.
        SelfInfo.Info info = new SelfInfo.Info();
        info.setUserId(userInfoBean.getUserId());
        SelfInfoProxy.getInstance().setInfo(info);
        return com.evdarex.datacenter.http.modules.base.user.baseinfo.Api.userInfo(Collections.singletonList(userInfoBean.getUserId()))
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    // Only one id was requested, so the first entry of the response is taken as
                    // the self user.
                    TUser user = bean.getUsers()[0].toUser();
                    mSelfUser = user;
                    // Posted on the main thread after mSelfUser is set, so subscribers that call
                    // getSelfUserInfoFromLocal get the new user.
                    getEventBus().post(new SelfUserInfoChangedEvent(user));
                    return user;
                });
    }

    /**
     * Null arguments are left unchanged on the server. The self user is reloaded afterwards.
     */
    public Single<Boolean> modifySelfUserInfo(String nickName, String portrait, Integer gender, String sign, String region, Long birthday, String job, Integer star) {
        // Emits true only after the reload succeeds; if the reload fails the whole Single fails,
        // even though the modify call had already succeeded.
        return com.evdarex.datacenter.http.modules.base.user.mine.Api.modify(nickName, portrait, gender, sign, region, birthday, job, star)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(optional -> getSelfUserInfoFromServer())
                .map(user -> true);
    }

    /**
     * Null while unknown or when the self user is in no family.
     */
    public Long getSelfFamilyIdFromLocal() {
        return SelfInfoProxy.getInstance().getFamilyId();
    }

    public Single<Long> getSelfFamilyIdFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.selfFamily()
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    // Kept in SelfInfoProxy, where getSelfFamilyIdFromLocal reads it.
                    SelfInfoProxy.getInstance().setFamilyId(bean.getFamilyId());
                    return bean.getFamilyId();
                });
    }

    public Single<CoinNumBean> getSelfCoinNum(int coinId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.account.Api.getCoinNum(coinId);
    }

    /**
     * Server time in ms; 0 or a past time means no offer.
     */
    public long getSelfFirstRechargeDiscountDeadlineFromLocal() {
        return mFirstRechargeDiscountDeadline;
    }

    public Single<Long> getSelfFirstRechargeDiscountDeadlineFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.Api.firstRechargeDiscount()
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    // An event goes out only when the deadline changes: stored 0 and server 0
                    // posts nothing, while a new deadline posts once.
                    if (mFirstRechargeDiscountDeadline != bean.getDeadline()) {
                        mFirstRechargeDiscountDeadline = bean.getDeadline();
                        getEventBus().post(new FirstRechargeDiscountDeadlineChangedEvent(mFirstRechargeDiscountDeadline));
                    }
                    return mFirstRechargeDiscountDeadline;
                });
    }

    public InfoBean getSelfVipInfoFromLocal() {
        return mVipInfo;
    }

    public Single<InfoBean> getSelfVipInfoFromServer() {
        return com.evdarex.datacenter.http.modules.base.user.vip.Api.info()
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    // Replaced and posted on every successful load, even when nothing changed.
                    mVipInfo = bean;
                    getEventBus().post(new VipChangedEvent(bean));
                    return bean;
                });
    }

    /**
     * VIP until the expire time, compared with the server time.
     */
    public boolean isSelfVip() {
        // Example: vip 1 with expire time 1000 is VIP at server time 999 but not at 1000, as the
        // comparison is strict; null info or vip 0 is never VIP.
        return mVipInfo != null && mVipInfo.getVip() != 0
                && mVipInfo.getExpireTime() > CommonRepository.getInstance().getServerTime();
    }

    public Single<RatingBean> getSelfRating() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.mine.Api.rating();
    }

    public Single<LevelDetailBean> getSelfLevelDetail() {
        return com.evdarex.datacenter.http.modules.base.user.level.Api.detail();
    }

    public Single<FocusInfoBean> getSelfFocusInfo() {
        return com.evdarex.datacenter.http.modules.base.user.follow.Api.focusInfo();
    }

    public Single<IsFocusBean> isFocus(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.base.user.follow.Api.isFocus(userIds);
    }

    public Single<Optional<FocusBean>> focus(long userId, int type) {
        return com.evdarex.datacenter.http.modules.base.user.follow.Api.focus(userId, type);
    }

    public Single<CertifyTypeBean> certifyType(Integer type) {
        return com.evdarex.datacenter.http.modules.base.user.certify.Api.certifyType(type);
    }

    /**
     * Hands the name, ID number and ID card pictures in for manual review.
     */
    public Single<IDBean> certifyByArtificial(String name, String number, String icPicPositive, String icPicReverse) {
        // The same submission call as certify, without the verify step and without reloading the
        // self user.
        return com.evdarex.datacenter.http.modules.base.user.certify.Api.id(null, name, number, icPicPositive, icPicReverse);
    }

    /**
     * Certifies at once: the submission is verified by its certify id, then the self user is
     * reloaded so that it shows as certified.
     */
    public Single<Optional<VerifyBean>> certify(String name, String number, String icPicPositive, String icPicReverse) {
        // Three steps in order: submit the ID data, verify with the returned certify id, reload
        // the self user. The verify result is passed through as the result, and a failure at any
        // step fails the Single.
        return com.evdarex.datacenter.http.modules.base.user.certify.Api.id(null, name, number, icPicPositive, icPicReverse)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(idBean -> com.evdarex.datacenter.http.modules.base.user.certify.Api.verify(idBean.getCertifyId()))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(optional -> getSelfUserInfoFromServer().map(user -> optional));
    }

    /**
     * The callers build the list raw, so it is taken as List<?> (a List<UploadInfoBean> param
     * would erase the result type at their call sites).
     *
     * @return the paths of the uploaded pictures, in the order given
     */
    @SuppressWarnings("unchecked")
    public Single<List<String>> uploadIcPhoto(List<?> infos, IUploader.ProgressListener listener) {
        return CentralHub.getService(IUploader.class).upload((List<UploadInfoBean>) infos, listener);
    }

    /**
     * Uploads the recorded tone, then sets it as the self user's voice with its length in seconds.
     */
    public Single<Optional<UploadBean>> uploadTone(UploadInfoBean info, long duration) {
        // The upload returns the stored url, which is sent to the voice Api with the description
        // taken from info.
        return CentralHub.getService(IUploader.class)
                .upload(info, null)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(url -> com.evdarex.datacenter.http.modules.base.user.voice.Api.upload(url, info.getDesc(), duration));
    }

    public Single<Boolean> bindPhone(String phone, String code) {
        // Emits true only on success; an error from the Api reaches the subscriber as is.
        return com.evdarex.datacenter.http.modules.business.moliao.user.common.Api.bindPhone(phone, code)
                .observeOn(AndroidSchedulers.mainThread())
                .map(optional -> {
                    // The account info (the bound phone) changed.
                    getEventBus().post(new SelfInfoChangedEvent());
                    return true;
                });
    }

    public Single<BindPhoneState> getBindPhoneState() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.common.Api.getBindPhoneState();
    }

    public Single<MyChatPrice> getMyChatPrice(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.account.Api.getMyChatPrice(userId);
    }

    public Single<CouponInfo> getMyCoupon(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.account.Api.getMyCoupon(userId);
    }

    public Single<TodayItemInfo> getToday(int coinId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.account.Api.getToday(coinId);
    }

    public Single<WeChatBuLog> getWechatBuyList(Long lastId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.account.Api.getWechatBuyList(lastId);
    }

    public Single<LogsBean> getSelfBagLogs(Long lastId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.account.Api.getBagLogs(lastId);
    }

    public Single<LogsBean> getSelfCoinLogs(int coinId, String category, String startTime, String endTime, Long lastId, Integer num) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.account.Api.getLogs(coinId, category, startTime, endTime, lastId, num);
    }

    public Single<CoinLogsSum> getSelfCoinLogsSum(int coinId, String category, String startTime, String endTime) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.account.Api.getLogsSum(coinId, category, startTime, endTime);
    }

    public void startCollectLocation(Activity activity) {
        // Only forwards the activity to LocationManager.
        LocationManager.getInstance().startCollectLocation(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        getEventBus().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfFamilyIdChanged(SelfFamilyIdChangedEvent event) {
        getEventBus().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Only the three fields are reset here; this method leaves what SelfInfoProxy keeps
        // untouched.
        mSelfUser = null;
        mVipInfo = null;
        mFirstRechargeDiscountDeadline = 0;
    }
}
