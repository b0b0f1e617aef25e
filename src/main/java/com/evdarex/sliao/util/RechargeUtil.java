/*
 * Starts a recharge for a chosen channel and returns a Single that succeeds with true or fails,
 * driven by the pay-info type in the server's order response. For a web payment it opens a page
 * and watches the activity's lifecycle; once the user comes back, it polls the order state every
 * few seconds and shows a dialog where the user can confirm or cancel. For an in-app payment it
 * launches the Alipay or WeChat Pay SDK, reports the SDK outcome back to the server and maps it to
 * true or a PayException. Only one poller runs at a time, because all calls share one static
 * executor.
 */
package com.evdarex.sliao.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.PayOrderBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.RechargeChannelBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.third.Third;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RechargeUtil {
    /**
     * Shared by every recharge call. A new web-payment flow shuts down the previous poller before
     * it creates its own executor, and the dialog buttons and timeout shut it down too.
     */
    private static ScheduledExecutorService executorService;

    /**
     * The item must be non-null. Type 1 needs the Alipay app installed and type 2 needs WeChat,
     * and each fails at once with an ApiException if the app is missing. Other types skip the
     * check and are handled later by the pay-info branch. The result is an ApiException for a
     * missing app, a cancel or an unknown type, a PayException for a failed SDK payment, or true.
     */
    public static Single<Boolean> recharge(final Activity activity, long channelId, RechargeChannelBean item, Long couponId) {
        if (item.getType() == 1) {
            if (!Third.getInstance().isAliPayInstalled()) {
                return Single.error(new ApiException(1, Utils.getApp().getString(R.string.app_common_app_not_installed)));
            }
        } else if (item.getType() == 2) {
            if (!Third.getInstance().isWeChatInstalled()) {
                return Single.error(new ApiException(1, Utils.getApp().getString(R.string.app_common_app_not_installed)));
            }
        }
        // The order is created on the server first. Results are moved to the main thread before
        // flatMap because the code below registers lifecycle observers, builds a dialog and
        // launches payment SDKs.
        return VoiceRepository.getInstance().recharge("com.qingheapp.live", channelId, item.getId(), couponId).observeOn(AndroidSchedulers.mainThread()).flatMap(response -> {
            switch (response.getPayInfo().getType()) {
                case 2://网页跳转
                    // The observer is registered before the web page is opened below, so the pause
                    // caused by leaving for the page is seen.
                    return Single.create(emitter -> {
                        if (activity instanceof LifecycleOwner) {
                            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                                // A resume replayed when the observer is added comes before the page
                                // opens, so resumes are ignored until the activity has paused.
                                private boolean awaitPause = ((LifecycleOwner) activity).getLifecycle()
                                        .getCurrentState().isAtLeast(Lifecycle.State.RESUMED);

                                @Override
                                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                                    Log.d("TAG", "支付页面状态改变: " + event.name());

                                    if (event == Lifecycle.Event.ON_PAUSE) {
                                        awaitPause = false;
                                    }

                                    // Runs on the first resume after leaving only, because the
                                    // observer removes itself in this branch.
                                    if (event == Lifecycle.Event.ON_RESUME && !awaitPause) {

                                        // A poller left from an earlier recharge is stopped, so
                                        // its ticks cannot emit into this flow.
                                        if (executorService != null) {
                                            try {
                                                executorService.shutdownNow();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        executorService = Executors.newSingleThreadScheduledExecutor();
                                        final CommonWhiteDialog dialog = new CommonWhiteDialog(activity);

                                        // Start of the 30-second window used by the timeout checks
                                        // below. It is measured from the return to the activity,
                                        // not from opening the page.
                                        long startTime = System.currentTimeMillis();

                                        // The first tick comes 5 s after the resume, then a 2 s
                                        // delay after each tick finishes. Each tick only posts to
                                        // the main thread, so the query, the emitter calls and the
                                        // dialog changes all run on the UI thread.
                                        executorService.scheduleWithFixedDelay(() ->
                                                        new Handler(Looper.getMainLooper())
                                                                .post(() -> {
                                                                    // Disposed when the activity reaches ON_DESTROY, so
                                                                    // a reply that arrives after the activity is gone is
                                                                    // dropped.
                                                                    VoiceRepository.getInstance()
                                                                            .orderState(response.getPayInfo().getOrderId())
                                                                            .observeOn(AndroidSchedulers.mainThread())
                                                                            .subscribeOn(AndroidSchedulers.mainThread())
                                                                            .as(AutoDispose
                                                                                    .autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity, Lifecycle.Event.ON_DESTROY))).subscribe(voiceRepositoryOptional -> {
                                                                        // On success the loading indicator and dialog are
                                                                        // hidden only if the dialog is still showing, and
                                                                        // true is emitted.
                                                                        if (voiceRepositoryOptional != null) {
                                                                            if (Boolean.TRUE.equals(voiceRepositoryOptional.getSuccess())) {
                                                                                if (dialog.isShowing()) {
                                                                                    CentralHub.getService(ILoading.class).hideLoading();
                                                                                    dialog.dismiss();
                                                                                }
                                                                                emitter.onSuccess(true);
                                                                            } else if (Integer.valueOf(2).equals(voiceRepositoryOptional
                                                                                    .getState())
                                                                                    || Integer.valueOf(4).equals(voiceRepositoryOptional
                                                                                    .getState())) {
                                                                                // States 2 and 4 end the flow with the cancel error.
                                                                                emitter.onError(new ApiException(1, Utils.getApp()
                                                                                        .getString(com.qingheapp.live.R.string.third_pay_cancel)));
                                                                            }
                                                                            // For example, a reply at 12 s with state 1, 2 or 4
                                                                            // stops polling; a reply at 12 s with state 3 or a
                                                                            // null state keeps polling; any reply after 30 s
                                                                            // stops it.
                                                                            boolean timeOut = System.currentTimeMillis() -
                                                                                    startTime > 30 * 1000;
                                                                            if (!timeOut) {
                                                                                Integer responseState = voiceRepositoryOptional
                                                                                        .getState();
                                                                                if (responseState != null) {
                                                                                    timeOut = responseState == 1 ||
                                                                                            responseState == 2 ||
                                                                                            responseState == 4;
                                                                                }
                                                                            }
                                                                            // Stopping here dismisses the dialog. If no success
                                                                            // or cancel was emitted, the order is reported unpaid.
                                                                            if (timeOut) {
                                                                                if (dialog.isShowing()) {
                                                                                    CentralHub.getService(ILoading.class).hideLoading();
                                                                                    dialog.dismiss();
                                                                                }
                                                                                // shutdownNow stops later ticks and also drops the
                                                                                // pending 15-second loading hide if it has not run
                                                                                // yet.
                                                                                executorService.shutdownNow();
                                                                                // tryOnError does nothing if success or cancel was
                                                                                // already emitted, so the emitter never gets a
                                                                                // second terminal event.
                                                                                emitter.tryOnError(new ApiException(1, Utils.getApp()
                                                                                        .getString(com.qingheapp.live.R.string.third_pay_cancel)));
                                                                            }
                                                                        }
                                                                    }, throwable -> {
                                                                        // Query errors are ignored while the window is open.
                                                                        // After 30 s an error only stops the poller and
                                                                        // emits nothing, so the dialog stays open for the
                                                                        // user to choose.
                                                                        boolean timeOut = System.currentTimeMillis() -
                                                                                startTime > 30 * 1000;
                                                                        if (timeOut) {
                                                                            executorService.shutdownNow();
                                                                        }
                                                                    });
                                                                }),
                                                5,
                                                2,
                                                TimeUnit.SECONDS);
                                        // The loading indicator is hidden 15 s after the resume,
                                        // whatever the polling state. This runs on the executor
                                        // thread, not the main thread.
                                        executorService.schedule(() -> {
                                            CentralHub.getService(ILoading.class).hideLoading();
                                        }, 15L, TimeUnit.SECONDS);
                                        source.getLifecycle().removeObserver(this);
                                        dialog.setTitle(Utils.getApp().getString(R.string.app_activity_channel_title_dialog_title));
                                        dialog.setContent("");
                                        dialog.setCancel(Utils.getApp().getString(R.string.app_activity_channel_title_dialog_title_cancel));
                                        dialog.setConfirm(Utils.getApp().getString(R.string.app_activity_channel_title_dialog_title_confirm));
                                        // Cancel stops polling and fails with the cancel error.
                                        // Confirm stops polling and succeeds with true without
                                        // checking the order state.
                                        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
                                            @Override
                                            public void onCancel(CommonWhiteDialog dialog) {
                                                dialog.dismiss();
                                                if (executorService != null &&
                                                        !executorService.isShutdown()) {
                                                    executorService.shutdownNow();
                                                }
                                                emitter.onError(new ApiException(1, Utils
                                                        .getApp().getString(com.qingheapp.live.R.string.third_pay_cancel)));
                                            }

                                            @Override
                                            public void onConfirm(CommonWhiteDialog dialog) {
                                                if (executorService != null &&
                                                        !executorService.isShutdown()) {
                                                    executorService.shutdownNow();
                                                }
                                                dialog.dismiss();
                                                emitter.onSuccess(true);
                                            }
                                        });
                                        // Back presses and outside taps cannot close the dialog,
                                        // so it ends only through a button or through polling.
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                                        // If the activity is destroyed before the user returns,
                                        // the flow completes with true and no polling starts.
                                        source.getLifecycle().removeObserver(this);
                                        emitter.onSuccess(true);
                                    }
                                }
                            });
                        } else {
                            // An activity without a lifecycle cannot be watched, so the Single
                            // succeeds at once and the page below still opens.
                            emitter.onSuccess(true);
                        }

                        // The page address is built from the API server in the locally cached
                        // server config plus the pay-info data. It is opened over whatever
                        // activity is on top, not necessarily the one passed in.
                        String url = CommonUtil.buildUrl(CommonRepository.getInstance().getServerConfigFromLocal().getData().getApiServer(),
                                response.getPayInfo().getData());
                        RouterImpl.getInstance().toWeb(ActivityUtils.getTopActivity(), url, Utils.getApp().getString(R.string.app_common_recharging));
                    });

                case 1://拉起第三方
                    final Single<PayResult> readyToRecharge;
                    if (item.getType() == 1) {
                        // Both SDK callbacks complete the Single with a PayResult, so an SDK
                        // failure reaches the notify step below instead of erroring here. For
                        // example, errorCode 2 maps to state 0 and errorCode 5 maps to state 2.
                        readyToRecharge = Single.create(emitter -> Third.getInstance().aliPay(ActivityUtils.getTopActivity(), response.getPayInfo().getData(), new Third.AliPayListener() {
                            @Override
                            public void onSuccess() {
                                emitter.onSuccess(
                                        new PayResult(1, null));
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                emitter.onSuccess(
                                        new PayResult(errorCode == 2 ? 0 : 2, errorMessage));
                            }
                        }));
                    } else if (item.getType() == 2) {
                        // For WeChat Pay the pay-info data is a JSON object with the signed order
                        // fields, parsed here before the SDK call.
                        final PayOrderBean.PayInfoBean.WeChatPayBean info = new Gson().fromJson(response.getPayInfo().getData(), PayOrderBean.PayInfoBean.WeChatPayBean.class);
                        readyToRecharge = Single.create(emitter -> Third.getInstance().weChatPay(info.getAppId(),
                                info.getPartnerId(),
                                info.getPrepayId(),
                                info.getPackageValue(),
                                info.getNonceStr(),
                                info.getTimestamp(),
                                info.getSign(),
                                new Third.WeChatPayListener() {
                                    @Override
                                    public void onSuccess() {
                                        emitter.onSuccess(
                                                new PayResult(1, null));
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String errorMessage) {
                                        emitter.onSuccess(
                                                new PayResult(errorCode == 2 ?
                                                        0 : 2, errorMessage));
                                    }
                                }));
                    } else {
                        // An item type with no SDK still goes through the notify step, with state
                        // 2 and the wrong-type message.
                        readyToRecharge = Single.just(new PayResult(2, Utils.getApp().getString(R.string
                                .app_common_recharge_error_wrong_type)));
                    }
                    // The SDK result state is sent to the server. The reply is discarded and any
                    // notify error is replaced by the original result, so the outcome depends only
                    // on the SDK. State 1 gives true; any other state becomes a PayException that
                    // carries the PayResult.
                    return readyToRecharge.flatMap((Function<PayResult, SingleSource<PayResult>>) result -> VoiceRepository.getInstance().rechargeNotify(response.getPayInfo().getOrderId(), result.getState())
                            .map(optional -> result)
                            .onErrorReturnItem(result)).map(result -> {
                        if (result.getState() == 1) {
                            return true;
                        } else {
                            throw new PayException(result);
                        }
                    });
                default:
                    // Thrown inside flatMap, so the Single fails with this ApiException instead of
                    // crashing.
                    throw new ApiException(1, Utils.getApp().getString(R.string.app_common_recharge_error_wrong_type));
            }
        });
    }

    /**
     * Holds the outcome of an SDK payment. The code above uses state 1 for success, 0 when the SDK
     * reports error code 2, and 2 for every other failure. The message is null on success.
     */
    public static class PayResult {
        private final int state;
        private final String message;

        public PayResult(int state, String message) {
            this.state = state;
            this.message = message;
        }

        public int getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Fails the recharge Single for any non-1 state. Its message is the PayResult message, which
     * can be null.
     */
    public static class PayException extends Exception {
        private final PayResult result;

        public PayException(PayResult result) {
            super(result.getMessage());
            this.result = result;
        }

        public PayResult getResult() {
            return result;
        }
    }
}
