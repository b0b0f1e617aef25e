/*
 * Carries one device report: an Android id, the owning user id and four flags (root, script,
 * emulator, usb), which postMyDeviceInfo serializes with fastjson into a JSON request body.
 */
package com.evdarex.datacenter.http.modules.base.user.baseinfo.beans;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String androidId;
    /**
     * The boxed Boolean and Long fields stay null until set, and the getters return them
     * unchanged.
     */
    private Boolean root;
    private Boolean script;
    private Boolean emulator;
    private Boolean usb;
    private Long userId;

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public Boolean getRoot() {
        return root;
    }

    public void setRoot(Boolean root) {
        this.root = root;
    }

    public Boolean getScript() {
        return script;
    }

    public void setScript(Boolean script) {
        this.script = script;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Boolean getEmulator() {
        return emulator;
    }

    public void setEmulator(Boolean emulator) {
        this.emulator = emulator;
    }

    public Boolean getUsb() {
        return usb;
    }

    public void setUsb(Boolean usb) {
        this.usb = usb;
    }
}
