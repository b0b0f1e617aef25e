package com.evdarex.common.services.resource;

import androidx.annotation.NonNull;

import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.event.ApiConfigChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.proxy.ApiConfigProxy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uploaded files live under the file server address of the API config. The address is read again
 * whenever the API config changes; before the first API config paths stay relative.
 */
public class ResourcePathProviderImpl implements IResourcePathProvider {
    /**
     * Asks the file server for the first frame of a video as a JPEG.
     */
    private static final String VIDEO_SNAPSHOT_QUERY = "?x-oss-process=video/snapshot,t_0,f_jpg";

    private static ResourcePathProviderImpl sInstance;

    private String mFileServerUrl;

    private ResourcePathProviderImpl() {
        updateFileServerUrl();
        ApiConfigProxy.getInstance().getEventBus().register(this);
    }

    @NonNull
    public static ResourcePathProviderImpl getInstance() {
        if (sInstance == null) {
            sInstance = new ResourcePathProviderImpl();
        }
        return sInstance;
    }

    @Override
    public String buildFileFullUrl(String path) {
        return CommonUtil.buildUrl(mFileServerUrl, path);
    }

    @Override
    public String buildVideoFullUrl(String path) {
        return CommonUtil.buildUrl(mFileServerUrl, path);
    }

    @Override
    public String buildVideoSnapshotFullUrl(String path) {
        return buildVideoFullUrl(path) + VIDEO_SNAPSHOT_QUERY;
    }

    private void updateFileServerUrl() {
        ConfigBean config = ApiConfigProxy.getInstance().getData();
        mFileServerUrl = config == null ? null : config.getFileServerUrl();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        updateFileServerUrl();
    }
}
