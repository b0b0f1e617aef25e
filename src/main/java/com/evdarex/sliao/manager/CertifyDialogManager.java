/*
 * Listens on the verify repository's event bus and, when certification is needed, shows a prompt
 * over the current top activity that leads to a real-name or real-person verification screen.
 * Non-charge real-name prompts and real-person prompts are cached per activity in two weak maps,
 * so a repeated event for the same activity does nothing while its prompt is open. The charge path
 * instead fetches a remote tie config and either routes straight to authentication or shows a tie
 * dialog that no map tracks.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.event.NeedCertifyEvent;
import com.evdarex.datacenter.event.NeedRealPersonEvent;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonTieDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that shows the real-name and real-person prompts when the verify repository posts
 * events. An entry is removed when its dialog is dismissed or its activity is destroyed, as the
 * dialog holds the activity and so keeps the weak key alive.
 */
public class CertifyDialogManager {

    /**
     * Created lazily on the first getInstance call; since the constructor registers for events,
     * nothing is handled before that call.
     */
    private static CertifyDialogManager sInstance;
    /**
     * An entry exists from show until dismiss or destroy, and its presence is what blocks a second
     * prompt for the same activity.
     */
    private final WeakHashMap<Activity, CommonWhiteDialog> mRealNameDialogMap = new WeakHashMap<>();
    private final WeakHashMap<Activity, CommonWhiteDialog> mRealPersonDialogMap = new WeakHashMap<>();

    private CertifyDialogManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static CertifyDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new CertifyDialogManager();
        }
        return sInstance;
    }

    /**
     * With charge true the remote tie config decides between a tie dialog and going straight to
     * authentication; with charge false a fixed white prompt is shown, at most one per activity.
     */
    public void showRealNameDialog(Activity activity, boolean charge) {
        if (charge) {
            // The cast requires the activity to be a LifecycleOwner; the subscription is disposed
            // on ON_DESTROY, and a failed request is only reported through a toast.
            CommonRepository.getInstance().getTieConfig()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(bean -> {
                        // With no config, no content text, or the show flag off, the dialog is
                        // skipped and authentication opens at once; for example a config whose
                        // show flag is false routes directly.
                        if (bean == null || bean.getContext() == null || !bean.getShow()) {
                            RouterImpl.getInstance().toAuthentication(activity, true);
                        } else {
                            // This dialog is not recorded in either map, so each charge event
                            // builds a new one.
                            CommonTieDialog dialog = new CommonTieDialog(activity);
                            dialog.setContent(bean.getContext());
                            dialog.enableCancel();
                            dialog.setListener(new CommonTieDialog.CommonGiftSendDialogListener() {
                                @Override
                                public void onCancel(CommonTieDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(CommonTieDialog dialog) {
                                    dialog.dismiss();
                                    RouterImpl.getInstance().toAuthentication(activity, true);
                                }
                            });
                            dialog.show();
                        }
                    },
                            CentralHub.getService(IToast.class)::toastThrowable
                    );
        } else {
            // If this activity already has a cached prompt the call does nothing, so duplicate
            // events do not stack dialogs.
            CommonWhiteDialog dialog = mRealNameDialogMap.get(activity);
            if (dialog == null) {
                dialog = new CommonWhiteDialog(activity);
                dialog.setTitle(Utils.getApp().getString(R.string.app_common_dialog_title));
                dialog.setContent(Utils.getApp().getString(R.string.app_dialog_certify_content));
                // Any dismissal clears the map entry, so a later event can show the prompt again.
                dialog.setOnDismissListener(d -> hideRealNameDialog(activity));
                dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
                    @Override
                    public void onCancel(CommonWhiteDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(CommonWhiteDialog dialog) {
                        dialog.dismiss();
                        // Only reached on the non-charge path, so charge is false here.
                        RouterImpl.getInstance().toAuthentication(activity, charge);
                    }
                });
                dialog.show();
                // Stored after show and only for newly built dialogs; each one also gets its own
                // destroy callback.
                mRealNameDialogMap.put(activity, dialog);
                removeOnDestroy(mRealNameDialogMap, activity);
            }
        }
    }

    /**
     * The dialog holds its activity and so keeps the weak key alive; the entry goes when the
     * activity is destroyed.
     */
    private static void removeOnDestroy(WeakHashMap<Activity, CommonWhiteDialog> map, Activity activity) {
        ActivityUtils.addActivityLifecycleCallbacks(activity, new Utils.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                map.remove(destroyed);
            }
        });
    }

    /**
     * Dismisses before removing; when called from the dismiss listener the dialog is already
     * closing, and the removal is what lets a later prompt appear.
     */
    private void hideRealNameDialog(Activity activity) {
        CommonWhiteDialog dialog = mRealNameDialogMap.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            mRealNameDialogMap.remove(activity);
        }
    }

    /**
     * Same cache-per-activity pattern as the non-charge real-name prompt, but confirm opens the
     * real-person verification screen.
     */
    public void showRealPersonDialog(Activity activity) {
        CommonWhiteDialog dialog = mRealPersonDialogMap.get(activity);
        if (dialog == null) {
            dialog = new CommonWhiteDialog(activity);
            dialog.setTitle(Utils.getApp().getString(R.string.app_my_wallet_dialog_real_person_title));
            dialog.setContent(Utils.getApp().getString(R.string.app_my_wallet_dialog_real_person_content));
            dialog.setOnDismissListener(d -> hideRealPersonDialog(activity));
            dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                    RouterImpl.getInstance().toMyRealAuthenticationActivity(activity);
                }
            });
            dialog.show();
            mRealPersonDialogMap.put(activity, dialog);
            removeOnDestroy(mRealPersonDialogMap, activity);
        }
    }

    private void hideRealPersonDialog(Activity activity) {
        CommonWhiteDialog dialog = mRealPersonDialogMap.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            mRealPersonDialogMap.remove(activity);
        }
    }

    /**
     * Delivered on the main thread, which dialog creation needs; the event is logged as JSON
     * before the prompt is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedCertify(final NeedCertifyEvent event) {
        Log.d("认证", "收到认证事件" + JSON.toJSONString(event));
        // The prompt attaches to whichever activity is on top when the event arrives.
        showRealNameDialog(ActivityUtils.getTopActivity(), event.getCharge());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedRealPerson(final NeedRealPersonEvent event) {
        // No payload is read; the prompt always goes to the current top activity.
        showRealPersonDialog(ActivityUtils.getTopActivity());
    }
}
