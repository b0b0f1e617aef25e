package com.evdarex.centralhub.services.permission;

/**
 * 权限申请信息
 */
public class PermissionApplyInfo {
    // 权限组
    private final String group;
    // 是否显示设置面板
    private final boolean showSetting;
    // 是否只申请一次
    private final boolean onlyOnce;

    /**
     * 构造函数
     *
     * @param group       权限组
     * @param showSetting 是否显示设置面板
     */
    public PermissionApplyInfo(String group,
                               boolean showSetting) {
        // The two-argument form always sets onlyOnce to false.
        this(group, showSetting, false);
    }

    /**
     * 构造函数
     * @param group 权限组
     * @param showSetting 是否显示设置面板
     * @param onlyOnce 是否只申请一次
     */
    public PermissionApplyInfo(String group,
                               boolean showSetting,
                               boolean onlyOnce) {
        // All fields are final, so an instance cannot change after construction and can be reused
        // across requests.
        this.group = group;
        this.showSetting = showSetting;
        this.onlyOnce = onlyOnce;
    }

    /**
     * 构造函数
     * @param group 权限组
     * @param showSetting 是否显示设置面板
     * @param onlyOnce 是否只申请一次
     * @param reserved 未使用
     */
    public PermissionApplyInfo(String group,
                               boolean showSetting,
                               boolean onlyOnce,
                               Boolean reserved) {
        // The fourth argument is never stored. The result behaves the same as the three-argument
        // form with the same values.
        this.group = group;
        this.showSetting = showSetting;
        this.onlyOnce = onlyOnce;
    }

    /**
     * 获取权限组
     *
     * @return 权限组
     */
    public String getGroup() {
        return group;
    }

    /**
     * 是否显示设置面板
     *
     * @return 是或否
     */
    public boolean isShowSetting() {
        return showSetting;
    }

    /**
     * 是否只申请一次
     *
     * @return 是或否
     */
    public boolean isOnlyOnce() {
        return onlyOnce;
    }
}
