package com.evdarex.common.services.permission;

/**
 * Whether to offer the settings dialog after a refusal, and its text.
 */
public class PermissionSettingInfo {
    private final boolean show;
    private final String tip;

    public PermissionSettingInfo(boolean show, String tip) {
        this.show = show;
        this.tip = tip;
    }

    public boolean isShow() {
        return show;
    }

    public String getTip() {
        return tip;
    }
}
