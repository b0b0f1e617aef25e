/*
 * Fetches the WeChat view status of another user and routes to one of three flows: an invitation
 * to set the id, a purchase dialog, or a dialog showing the bought id with a copy button. A
 * successful purchase calls wechatView again, so the status is fetched anew and the id dialog
 * appears once it reports purchased. Every request is bound to the activity's ON_DESTROY, and its
 * errors are shown as a toast.
 */
package com.evdarex.sliao.ui.user.util;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ClipboardUtils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.ViewBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.ui.user.widget.WechatVideoCallDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.qingheapp.live.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Viewing another user's WeChat: not set yet – invite the user to set it; not bought – the terms and
 * the price, then the purchase; bought – the WeChat id, which can be copied.
 */
public class WechatViewHandler {

    /**
     * The activity must also be a LifecycleOwner so the requests can be disposed together with it.
     */
    public static <A extends Activity & LifecycleOwner> void wechatView(A activity, long userId) {
        MoLiaoRepository.getInstance().wechatView(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // A status matching none of the three cases leaves the screen unchanged.
                    switch (bean.getStatus()) {
                        case ViewBean.STATUS_NOT_SET:
                            invite(activity, userId, bean.getNotSet());
                            break;
                        case ViewBean.STATUS_NOT_PURCHASED:
                            showPurchase(activity, userId, bean.getNotPurchased());
                            break;
                        case ViewBean.STATUS_PURCHASED:
                            showWechat(activity, bean.getPurchased().getWechat());
                            break;
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private static <A extends Activity & LifecycleOwner> void invite(A activity, long userId, ViewBean.NotSetBean notSet) {
        // An earlier invitation, flagged in the not-set data, only shows a notice and sends no new
        // request; a null not-set bean counts as not yet invited.
        if (notSet != null && notSet.isInvite()) {
            CentralHub.getService(IToast.class).toastInfo(R.string.chat_wechat_already_invited);
            return;
        }
        MoLiaoRepository.getInstance().wechatInviteSet(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(o -> CentralHub.getService(IToast.class).toastInfo(R.string.chat_wechat_invited),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * The dialog shows the interaction time, the video time and the price taken from the server
     * data.
     */
    private static <A extends Activity & LifecycleOwner> void showPurchase(A activity, long userId, ViewBean.NotPurchasedBean notPurchased) {
        WechatVideoCallDialog dialog = new WechatVideoCallDialog(activity, notPurchased.getInteractionTime(),
                notPurchased.getVideoTime(), notPurchased.getPrice());
        // Confirming closes the dialog and then starts the purchase. The purchase result itself is
        // discarded, and the freshly fetched status decides what is shown next.
        dialog.setListener(d -> {
            d.dismiss();
            // The server checks the terms and the coins; after buying, the id is fetched and shown.
            MoLiaoRepository.getInstance().wechatPurchase(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(purchase -> wechatView(activity, userId), CentralHub.getService(IToast.class)::toastThrowable);
        });
        dialog.show();
    }

    /**
     * The confirm listener captures wechat and copies it exactly as received.
     */
    private static void showWechat(Activity activity, String wechat) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setTitle(activity.getString(R.string.chat_wechat_title));
        // The id is placed into a localized content pattern.
        dialog.setContent(I18nUtil.formatString(activity.getString(R.string.chat_wechat_content), wechat));
        dialog.setConfirm(activity.getString(R.string.chat_wechat_copy));
        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(CommonWhiteDialog d) {
                d.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog d) {
                // Confirm copies, shows a notice, then dismisses; cancel only dismisses.
                ClipboardUtils.copyText(wechat);
                CentralHub.getService(IToast.class).toastInfo(R.string.chat_wechat_copied);
                d.dismiss();
            }
        });
        dialog.show();
    }
}
