package com.evdarex.sliao.util;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.StringUtil;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Places a voice or video call to a user from a chat: the call is applied for on the server, then
 * the call room opens and waits for the other side. A refusal because the intimacy is too low shows
 * what is needed; not enough money is handled by NotEnoughMoneyManager (the HTTP layer reports it).
 */
public class CallHelper {
    /**
     * Room from-types: 1 a call from a chat, 2 a recommended call.
     */
    private static final int FROM_TYPE_CHAT = 1;
    private static final int FROM_TYPE_RECOMMEND = 2;
    /**
     * Room user-type of a real user (not a robot).
     */
    private static final int USER_TYPE_USER = 0;

    private static CallHelper sInstance;

    private CallHelper() {
    }

    public static CallHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CallHelper();
        }
        return sInstance;
    }

    /**
     * @param isRecommend whether the call answers a recommendation
     * @param price       the price agreed in the price sheet, or null for the user's price
     */
    public void callVideo(Activity activity, LifecycleOwner owner, long userId, boolean isRecommend,
                          NeedIntimacyProvider needIntimacy, Integer price) {
        CentralHub.getService(ILoading.class).showLoading();
        UserRepository.getInstance().getUserInfoPreferLocal(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(user -> MoLiaoCallVideoRoomRepository.getInstance().apply(user, price).map(ok -> user))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> RouterImpl.getInstance().toCallVideoRoom(activity, user,
                                isRecommend ? FROM_TYPE_RECOMMEND : FROM_TYPE_CHAT, USER_TYPE_USER, true),
                        throwable -> onCallError(activity, userId, throwable, needIntimacy));
    }

    public void callVoice(Activity activity, LifecycleOwner owner, long userId, boolean isRecommend,
                          NeedIntimacyProvider needIntimacy, Integer price) {
        CentralHub.getService(ILoading.class).showLoading();
        UserRepository.getInstance().getUserInfoPreferLocal(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(user -> MoLiaoCallVideoRoomRepository.getInstance().apply(user, MoLiaoCallVideoRoomRepository.CALL_TYPE_VOICE, price).map(ok -> user))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> RouterImpl.getInstance().toCallVoiceRoom(activity, user,
                                isRecommend ? FROM_TYPE_RECOMMEND : FROM_TYPE_CHAT, USER_TYPE_USER, true),
                        throwable -> onCallError(activity, userId, throwable, needIntimacy));
    }

    public void onCallError(Activity activity, long userId, Throwable throwable, NeedIntimacyProvider needIntimacy) {
        if (throwable instanceof ApiException) {
            int code = ((ApiException) throwable).getCode();
            if (code == HttpResponseBaseBean.RESPONSE_CODE_CALL_NOT_ENOUGH_HEARTBEAT) {
                showIntimacyDialog(activity, userId, needIntimacy.get());
                return;
            }
            if (code == HttpResponseBaseBean.RESPONSE_CODE_NOT_ENOUGH_MONEY) {
                return;
            }
        }
        CentralHub.getService(IToast.class).toastThrowable(throwable);
    }

    /**
     * Tells the intimacy with the user that a call needs.
     */
    public void showIntimacyDialog(Activity activity, long userId, Double needIntimacy) {
        if (activity.isFinishing()) {
            return;
        }
        CommonTipDialog dialog = new CommonTipDialog(activity);
        dialog.setTitle(R.string.app_start_call_intimacy_title);
        dialog.setContent(activity.getString(R.string.app_start_call_intimacy_content,
                StringUtil.formatString(needIntimacy == null ? 0 : needIntimacy, 1)));
        dialog.show();
    }

    /**
     * The intimacy a call needs, as known when the call fails.
     */
    public interface NeedIntimacyProvider {
        Double get();
    }
}
