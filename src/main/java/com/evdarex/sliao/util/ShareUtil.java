/*
 * Each share reads the share URL from the locally cached server config, the title from the app
 * name given by the config provider, and the description from a string resource. It then hands all
 * three to Third. The chat and moments shares differ only in the timeline flag, and the listener
 * receives whatever result Third reports.
 */
package com.evdarex.sliao.util;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.third.Third;

/**
 * Shares the app's page (the share URL of the server config) through WeChat or QQ.
 */
public class ShareUtil {
    public static void shareApp2WeChatSession(Third.ShareListener listener) {
        // false sends the page to a WeChat chat.
        Third.getInstance().weChatShareWeb(false, getShareUrl(), getTitle(), getDesc(), listener);
    }

    public static void shareApp2WeChatTimeLine(Third.ShareListener listener) {
        // true posts the page to WeChat moments.
        Third.getInstance().weChatShareWeb(true, getShareUrl(), getTitle(), getDesc(), listener);
    }

    public static void shareApp2QQ(Third.ShareListener listener) {
        Third.getInstance().qqShareWeb(getShareUrl(), getTitle(), getDesc(), listener);
    }

    private static String getShareUrl() {
        return CommonRepository.getInstance().getServerConfigFromLocal().getData().getShareUrl();
    }

    private static String getTitle() {
        return CentralHub.getService(IConfigProvider.class).getAppName();
    }

    private static String getDesc() {
        return Utils.getApp().getString(R.string.app_start_share_desc);
    }
}
