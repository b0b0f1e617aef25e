package com.evdarex.centralhub.services.permission;

import android.app.Activity;

import io.reactivex.Single;

public interface IPermissionApplyManager
{
    interface Listener {
        void onPositiveClick();
        void onNegativeClick();
    }

    /**
     * 请求权限
     *
     * @param infos {@link PermissionApplyInfo}
     * @return Single<Boolean> 是否都有权限
     */
    Single<Boolean> requestPermission(PermissionApplyInfo... infos);

    /**
     * 请求权限，每个权限组都会显示设置面板
     *
     * @param permissions 权限组
     * @return Single<Boolean> 是否都有权限
     */
    default Single<Boolean> requestPermission(String... permissions) {
        // Every permission is wrapped with showSetting true and onlyOnce false. An empty call
        // produces an empty array, which is still passed on to the array overload.
        PermissionApplyInfo[] infos = new PermissionApplyInfo[permissions.length];
        for (int i = 0; i < permissions.length; ++i) {
            infos[i] = new PermissionApplyInfo(permissions[i], true);
        }
        // This resolves to the PermissionApplyInfo... overload, because the argument type is
        // PermissionApplyInfo[].
        return requestPermission(infos);
    }

    /**
     * 显示开启权限设置的弹框
     *
     * @param context         Activity
     * @param permissionTitle 权限标题
     * @param listener        回调
     */
    void showPermissionSettingDialog(Activity context, String permissionTitle, Listener listener);
}
