/*
 * Asks for Android runtime permission groups one after another and exposes the whole chain as a
 * Single that succeeds with true once every group is granted, or fails with a PermissionException
 * carrying the first refused group's tip text. Each PermissionApplyInfo becomes a
 * PermissionTipInfo with localized strings, and show walks that array by index, recursing into the
 * next entry after each grant. Two flags per group in MoLiaoRepository decide whether to ask again
 * or send the user to a settings dialog. One flag records that the explain dialog was answered,
 * and the other that the system request was made. Dialogs are shown on the activity that is on top
 * when the request starts.
 */
package com.evdarex.common.services.permission;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.centralhub.services.permission.PermissionApplyInfo;
import com.evdarex.centralhub.services.permission.PermissionException;
import com.evdarex.common.R;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.uikit.dialog.CommonDialog;
import com.evdarex.uikit.util.SettingUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PermissionApplyManagerImpl implements IPermissionApplyManager {
    private static final String TAG = "PermissionApplyManagerImpl";
    /**
     * Created lazily by getInstance; the private constructor keeps other code from creating its
     * own.
     */
    private static PermissionApplyManagerImpl sInstance;

    public static PermissionApplyManagerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionApplyManagerImpl();
        }

        return sInstance;
    }

    private PermissionApplyManagerImpl() {
    }

    @Override
    public Single<Boolean> requestPermission(PermissionApplyInfo... infos) {
        // The inner listener bridges the callback chain to the emitter. subscribeOn the main
        // thread makes the dialogs and the PermissionUtils request start on the UI thread. With no
        // infos, tips[0] in show throws, and Single.create turns that into an error.
        return Single.<Boolean>create(emitter -> requestPermission(new OnPermissionChangeListener() {
                    @Override
                    public void onPermit() {
                        emitter.onSuccess(true);
                    }

                    @Override
                    public void onRefuse(String reason) {
                        emitter.onError(new PermissionException(reason));
                    }
                }, infos))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void requestPermission(OnPermissionChangeListener listener, PermissionApplyInfo... infos) {
        var activity = ActivityUtils.getTopActivity();
        var tips = build(infos);
        var index = 0;
        // The walk always starts at the first requested group; later groups are visited only after
        // earlier ones are granted.
        show(activity, listener, index, tips);
    }

    private void show(Activity activity, OnPermissionChangeListener listener, int index, PermissionTipInfo[] tips) {
        var tip = tips[index];

        CentralHub.getService(ILogger.class).i(TAG, "Request permission: " + tip.getGroup());
        var needPermissions = PermissionConstants.getPermissions(tip.getGroup());
        // For PHONE, only READ_PHONE_STATE is checked here and in the rationale test, although the
        // request below still asks for the whole group through PermissionUtils.permission.
        if (tip.getGroup() != null && tip.getGroup().equals(PermissionConstants.PHONE)) {
            needPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        }

        // A granted group is skipped without any dialog. For example, with tips [LOCATION, CAMERA]
        // and location already granted, this calls show(..., 1, ...), and since CAMERA is the last
        // entry, onPermit fires once it is granted.
        if (PermissionUtils.isGranted(needPermissions)) {
            if (index == tips.length - 1) {
                CentralHub.getService(ILogger.class).i(TAG, "Request permission permit: " + tip.getGroup());
                listener.onPermit();
            } else {
                show(activity, listener, index + 1, tips);
            }
            return;
        }

        // For once-only groups, any earlier answer to the explain dialog, positive or negative,
        // counts as the one chance. The group is refused at once, with an optional settings
        // dialog.
        if (tip.isOnlyOnce()){
            if (MoLiaoRepository.getInstance().isAppPermissionRequested(tip.getGroup())) {
                if (tip.getInfo().isShow()) {
                    showPermissionSettingDialog(activity, tip.getInfo());
                }
                CentralHub.getService(ILogger.class).i(TAG, "Request permission refuse: " + tip.getGroup());
                listener.onRefuse(tip.getTip());
                return;
            }
        }else {
            // The rationale check runs only after a recorded system request.
            // shouldShowRequestPermissionRationale also returns false for a permission that was
            // never asked, so without this flag a first request would be refused. A recorded
            // request plus a false rationale means the system will not prompt again, so the user
            // is pointed to settings.
            if (MoLiaoRepository.getInstance().isPermissionRequested(tip.getGroup())) {
                if (!shouldShow(activity, needPermissions)) {
                    if (tip.getInfo().isShow()) {
                        showPermissionSettingDialog(activity, tip.getInfo());
                    }
                    CentralHub.getService(ILogger.class).i(TAG, "Request permission refuse: " + tip.getGroup());
                    listener.onRefuse(tip.getTip());
                    return;
                }
            }

        }

        // The system request uses the group constant, and the callbacks below either continue the
        // walk or end it with a refusal.
        PermissionUtils.permission(tip.getGroup())
                .explain((explainActivity, denied, shouldRequest) -> {
                    // Groups outside the known set have null title and message (see the default
                    // branch of build), so they go straight to the system request with no explain
                    // dialog.
                    if (TextUtils.isEmpty(tip.getTitle())
                            || TextUtils.isEmpty(tip.getMessage())) {
                        shouldRequest.start(true);
                        return;
                    }

                    new CommonDialog(explainActivity)
                            .setTitle(tip.getTitle())
                            .setMessage(tip.getMessage())
                            .setSingle(false)
                            .setPositive(explainActivity.getString(R.string.common_permission_apply_dialog_positive_btn))
                            .setNegative(explainActivity.getString(R.string.common_permission_apply_dialog_negative_btn))
                            .setListener(new CommonDialog.Listener() {
                                @Override
                                public void onPositiveClick(CommonDialog dlg) {
                                    // Both buttons set the app-level flag, so a once-only group
                                    // never shows this dialog again whatever was chosen.
                                    MoLiaoRepository.getInstance().setAppPermissionRequested(tip.getGroup());
                                    dlg.dismiss();
                                    shouldRequest.start(true);
                                }

                                @Override
                                public void onNegativeClick(CommonDialog dlg) {
                                    MoLiaoRepository.getInstance().setAppPermissionRequested(tip.getGroup());
                                    dlg.dismiss();
                                    // Passing false tells PermissionUtils not to request, so the
                                    // refusal is reported here directly rather than through
                                    // onDenied.
                                    shouldRequest.start(false);
                                    CentralHub.getService(ILogger.class).i(TAG, "Request permission refuse: " + tip.getGroup());
                                    listener.onRefuse(tip.getTip());
                                }

                            })
                            .show();
                })
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // Setting this flag turns on the rationale check above for the next
                        // request of the group.
                        MoLiaoRepository.getInstance().setPermissionRequested(tip.getGroup());
                        if (index == tips.length - 1) {
                            CentralHub.getService(ILogger.class).i(TAG, "Request permission permit: " + tip.getGroup());
                            listener.onPermit();
                        } else {
                            show(activity, listener, index + 1, tips);
                        }
                    }

                    @Override
                    public void onDenied() {
                        // A denial ends the whole walk: later groups in the array are not
                        // requested and the Single fails with this group's tip.
                        MoLiaoRepository.getInstance().setPermissionRequested(tip.getGroup());
                        CentralHub.getService(ILogger.class).i(TAG, "Request permission refuse: " + tip.getGroup());
                        listener.onRefuse(tip.getTip());
                    }
                }).request();
    }

    /**
     * Returns false as soon as any permission lacks a rationale, so true means every permission
     * would still get a system prompt. An empty array yields true.
     */
    private boolean shouldShow(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the caller's order, which is the order show requests the groups in.
     */
    private PermissionTipInfo[] build(PermissionApplyInfo... infos) {
        var tips = new PermissionTipInfo[infos.length];
        for (var i = 0; i < infos.length; i++) {
            tips[i] = build(infos[i]);
        }

        return tips;
    }

    private void showPermissionSettingDialog(Activity activity, PermissionSettingInfo info) {
        // The positive button opens the app's permission settings screen; the negative button only
        // closes the dialog.
        Listener listener = new Listener() {
            @Override
            public void onPositiveClick() {
                SettingUtil.launchAppPermissionSettings();
            }

            @Override
            public void onNegativeClick() {

            }
        };
        showPermissionSettingDialog(activity, info.getTip(), listener);
    }

    @Override
    public void showPermissionSettingDialog(Activity activity, String message, Listener listener) {
        var dialogListener = new CommonDialog.Listener() {
            @Override
            public void onPositiveClick(CommonDialog dlg) {
                dlg.dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }

            @Override
            public void onNegativeClick(CommonDialog dlg) {
                dlg.dismiss();
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        };
        new CommonDialog(activity)
                .setTitle(activity.getString(R.string.common_permission_setting_dialog_title))
                .setMessage(message)
                .setSingle(false)
                .setPositive(activity.getString(R.string.common_permission_setting_dialog_positive_btn))
                .setNegative(activity.getString(R.string.common_permission_setting_dialog_negative_btn))
                .setListener(dialogListener)
                .show();
    }

    /**
     * Maps a group to its explain title, message, refusal tip and settings tip, loaded from the
     * application context so no activity is needed. A null group throws NullPointerException,
     * because a switch on a null String does.
     */
    private PermissionTipInfo build(PermissionApplyInfo info) {
        var context = Utils.getApp();
        switch (info.getGroup()){
            case PermissionConstants.LOCATION:
                return new PermissionTipInfo(
                        info.getGroup(),
                        context.getString(R.string.common_permission_apply_dialog_location_title),
                        context.getString(R.string.common_permission_apply_dialog_location_message),
                        context.getString(R.string.common_permission_apply_dialog_location_tip),
                        new PermissionSettingInfo(
                                info.isShowSetting(),
                                context.getString(R.string.common_permission_setting_dialog_location_tip)),
                        info.isOnlyOnce());
            case PermissionConstants.STORAGE:
                return new PermissionTipInfo(
                        info.getGroup(),
                        context.getString(R.string.common_permission_apply_dialog_storage_title),
                        context.getString(R.string.common_permission_apply_dialog_storage_message),
                        context.getString(R.string.common_permission_apply_dialog_storage_tip),
                        new PermissionSettingInfo(
                                info.isShowSetting(),
                                context.getString(R.string.common_permission_setting_dialog_storage_tip)),
                        info.isOnlyOnce());
            case PermissionConstants.PHONE:
                return new PermissionTipInfo(
                        info.getGroup(),
                        context.getString(R.string.common_permission_apply_dialog_phone_title),
                        context.getString(R.string.common_permission_apply_dialog_phone_message),
                        context.getString(R.string.common_permission_apply_dialog_phone_tip),
                        new PermissionSettingInfo(
                                info.isShowSetting(),
                                context.getString(R.string.common_permission_setting_dialog_phone_tip)),
                        info.isOnlyOnce());
            case PermissionConstants.MICROPHONE:
                return new PermissionTipInfo(
                        info.getGroup(),
                        context.getString(R.string.common_permission_apply_dialog_microphone_title),
                        context.getString(R.string.common_permission_apply_dialog_microphone_message),
                        context.getString(R.string.common_permission_apply_dialog_microphone_tip),
                        new PermissionSettingInfo(
                                info.isShowSetting(),
                                context.getString(R.string.common_permission_setting_dialog_microphone_tip)),
                        info.isOnlyOnce());
            case PermissionConstants.CAMERA:
                return new PermissionTipInfo(
                        info.getGroup(),
                        context.getString(R.string.common_permission_apply_dialog_camera_title),
                        context.getString(R.string.common_permission_apply_dialog_camera_message),
                        context.getString(R.string.common_permission_apply_dialog_camera_tip),
                        new PermissionSettingInfo(
                                info.isShowSetting(),
                                context.getString(R.string.common_permission_setting_dialog_camera_tip)),
                        info.isOnlyOnce());
            default:
                // Unknown groups get null texts and a hidden settings dialog, so they are
                // requested without explanation and refuse with a null reason.
                return new PermissionTipInfo(
                        info.getGroup(),
                        null,
                        null,
                        null,
                        new PermissionSettingInfo(
                                false,
                                null),
                        info.isOnlyOnce());
        }

    }

    /**
     * Implemented only by the adapter in requestPermission, which maps onPermit to success and
     * onRefuse to an error.
     */
    private interface OnPermissionChangeListener {
        void onPermit();

        void onRefuse(String reason);
    }
}
