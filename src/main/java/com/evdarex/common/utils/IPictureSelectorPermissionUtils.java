/*
 * Wraps runtime permission requests made through the central hub's permission service before a
 * picture-selection action runs. Each request's result arrives on the main thread, and each
 * subscription is disposed when the lifecycle owner reaches ON_DESTROY, so no callback runs after
 * that. picSelector asks for storage, then camera, then optionally microphone, one after another,
 * and runs the action only when every one is granted. The single-permission helpers run the action
 * whatever the answer.
 */
package com.evdarex.common.utils;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.centralhub.services.permission.PermissionApplyInfo;
import com.evdarex.uikit.manager.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class IPictureSelectorPermissionUtils {
    /**
     * Passes record as false, so only storage and camera are requested.
     */
    public static void picSelector(LifecycleOwner lifecycleOwner, Runnable runnable){
        picSelector(lifecycleOwner,false,runnable);
    }
    public static void picSelector(LifecycleOwner lifecycleOwner,boolean record, Runnable runnable){
        // Stream errors are only printed, so the action does not run and no toast appears.
        CentralHub.getService(IPermissionApplyManager.class)
                .requestPermission(new PermissionApplyInfo("STORAGE", true, false))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    if (result) {
                        // Camera is asked for only after storage is granted, and nesting the
                        // subscription keeps the requests strictly in order.
                        CentralHub.getService(IPermissionApplyManager.class)
                                .requestPermission(new PermissionApplyInfo("CAMERA", true, false))
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY))).subscribe(b -> {
                                    if (b){
                                        if(record){
                                            // With record set, the microphone is a third required
                                            // grant, so denying it still blocks the action after
                                            // storage and camera were granted.
                                            CentralHub.getService(IPermissionApplyManager.class)
                                                    .requestPermission(new PermissionApplyInfo("MICROPHONE", true, false))
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY))).subscribe(b1 -> {
                                                        if(b1){
                                                            runnable.run();
                                                        }else {
                                                            ToastManager.getInstance().toastError("请赋予权限才可继续操作哦~");
                                                        }
                                                    },Throwable::printStackTrace);
                                        }else {
                                            runnable.run();
                                        }
                                    }else {
                                        // Any denial in the chain stops it with the same error
                                        // toast, and the action is never run.
                                        ToastManager.getInstance().toastError("请赋予权限才可继续操作哦~");
                                    }
                                },Throwable::printStackTrace);
                    } else {
                        ToastManager.getInstance().toastError("请赋予权限才可继续操作哦~");
                    }
                },Throwable::printStackTrace);
    }

    public static void picSelectorStorage(LifecycleOwner lifecycleOwner, Runnable runnable){
        CentralHub.getService(IPermissionApplyManager.class)
                .requestPermission(new PermissionApplyInfo("STORAGE", true, false))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(b -> {
                    Log.e("touxiang","touxiang ---->33333");
                    // The result b is not checked, so the action runs whether storage was granted
                    // or denied.
                    runnable.run();
                },Throwable::printStackTrace);
    }

    public static void picSelectorCamera(LifecycleOwner lifecycleOwner, Runnable runnable){
        CentralHub.getService(IPermissionApplyManager.class)
                .requestPermission(new PermissionApplyInfo("CAMERA", true, false))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(b -> {
                    // As in picSelectorStorage, the action runs regardless of the camera result.
                    runnable.run();
                },Throwable::printStackTrace);
    }
}
