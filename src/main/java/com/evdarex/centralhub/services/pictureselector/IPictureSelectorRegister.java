package com.evdarex.centralhub.services.pictureselector;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

/**
 * 相册选择器注册器
 */
public interface IPictureSelectorRegister {

    /**
     * 注册ComponentActivity
     *
     * @param activity 目标ComponentActivity
     */
    void register(ComponentActivity activity);

    /**
     * 注册Fragment
     *
     * @param fragment 目标Fragment
     */
    void register(Fragment fragment);

    /**
     * 注册反馈
     *
     * @param activity 目标ComponentActivity
     */
    void registerFeedBack(ComponentActivity activity);

    /**
     * 获取IPictureSelectorHelper
     *
     * @param activity 目标ComponentActivity
     * @return IPictureSelectorHelper
     */
    IPictureSelectorHelper obtain(ComponentActivity activity);

    /**
     * 获取IPictureSelectorHelper
     *
     * @param fragment 目标Fragment
     * @return IPictureSelectorHelper
     */
    IPictureSelectorHelper obtain(Fragment fragment);
}
