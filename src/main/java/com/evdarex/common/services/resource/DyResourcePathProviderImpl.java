package com.evdarex.common.services.resource;

import androidx.annotation.NonNull;

import com.evdarex.centralhub.services.resource.IDyResourcePathProvider;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.event.ServerConfigChangedEvent;
import com.evdarex.datacenter.proxy.ServerConfigProxy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dynamic resources live under the dyResource address of the server config. The address is read
 * again whenever the server config changes; until a config names it, paths stay relative.
 */
public class DyResourcePathProviderImpl implements IDyResourcePathProvider {
    private static DyResourcePathProviderImpl sInstance;

    private String mBaseUrl;

    private DyResourcePathProviderImpl() {
        updateBaseUrl();
        ServerConfigProxy.getInstance().getEventBus().register(this);
    }

    @NonNull
    public static DyResourcePathProviderImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DyResourcePathProviderImpl();
        }
        return sInstance;
    }

    @Override
    public String buildFileFullUrl(String path) {
        return CommonUtil.buildUrl(mBaseUrl, path);
    }

    private void updateBaseUrl() {
        mBaseUrl = ServerConfigProxy.getInstance().getData().getData().getDyResource();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        updateBaseUrl();
    }
}
