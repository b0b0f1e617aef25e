/*
 * Supplies app-wide configuration through one lazily created instance. The local config is parsed
 * once from the bundled app/config.json asset with Gson and cached, and initFromServer can later
 * replace that cached object with a bean fetched from the server. Name strings come from app
 * resources, and the default tone is built once and reused.
 */
package com.evdarex.sliao.services;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ConfigProviderImpl implements IConfigProvider{
    /**
     * Created on the first getInstance call and then returned on every later call.
     */
    private static ConfigProviderImpl sInstance = null;
    private LocalConfigBean localConfig;
    private ConfigProviderImpl(){
    }
    public static ConfigProviderImpl getInstance(){
        if(sInstance==null){
            sInstance=new ConfigProviderImpl();
        }
        return sInstance;
    }
    @Override
    public LocalConfigBean getLocalConfig() {
        // The asset is read and parsed only while the cache is empty, so a bean already set by
        // initFromServer is returned as it is.
        if(localConfig==null){
            localConfig=new Gson().fromJson(ResourceUtils.readAssets2String(
                    "app/config.json","UTF-8"),LocalConfigBean.class);
        }
        return localConfig;
    }

    public void initFromServer() {
        // On success the server bean replaces the cache, and errors are ignored so the previous
        // value stays. The loading indicator is hidden on either outcome. The subscription ends on
        // the top activity's ON_DESTROY, and that activity must be a LifecycleOwner for the cast
        // to succeed.
        CommonRepository.getInstance().getLocalConfigBeanFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(()-> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        (LifecycleOwner) ActivityUtils.getTopActivity(),
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe((config)-> localConfig = config, (throwable)-> { });
    }
    /**
     * Album name and app name both resolve to the same app_name string.
     */
    @Override
    public String getAlbumName() {
        return Utils.getApp().getString(R.string.app_name);
    }

    @Override
    public String getAppName() {
        return Utils.getApp().getString(R.string.app_name);
    }

    private DefaultToneBean mDefaultTone;
    @Override
    public DefaultToneBean getDefaultTone(){
        // Built on the first call from a resource name, a bundled sound path and a duration of 1,
        // then returned as the same object.
        if (mDefaultTone == null){
            mDefaultTone = new DefaultToneBean();
            mDefaultTone.setName(Utils.getApp().getString(R.string.app_tone_default_name));
            mDefaultTone.setPath("sounds/room_user_enter.mp3");
            mDefaultTone.setDuration(1);
        }
        return mDefaultTone;
    }
}
