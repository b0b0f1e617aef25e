/*
 * Registers a default implementation for each common service interface with CentralHub, through a
 * lazily created singleton. init() passes sixteen interface and implementation pairs, in a fixed
 * order, to the generic init. The generic init registers a pair only when CentralHub has no
 * service for that interface yet. Services registered before Common.init therefore stay in place,
 * and a second init call changes nothing already registered.
 */
package com.evdarex.common;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.centralhub.services.ICrashReport;
import com.evdarex.centralhub.services.IDownloader;
import com.evdarex.centralhub.services.IErrorHandler;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.centralhub.services.IInstallHelper;
import com.evdarex.centralhub.services.IInteraction;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorRegister;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.centralhub.services.resource.IDyResourcePathProvider;
import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.centralhub.services.upload.IUploader;
import com.evdarex.common.services.AudioPlayerImpl;
import com.evdarex.common.services.CrashReportImpl;
import com.evdarex.common.services.DownloaderImpl;
import com.evdarex.common.services.ErrorHandlerImpl;
import com.evdarex.common.services.HttpHeaderImpl;
import com.evdarex.common.services.InstallHelperImpl;
import com.evdarex.common.services.InteractionImpl;
import com.evdarex.common.services.LoadingImpl;
import com.evdarex.common.services.LoggerImpl;
import com.evdarex.common.services.PictureSelectorRegisterImpl;
import com.evdarex.common.services.ToastImpl;
import com.evdarex.common.services.UploaderImpl;
import com.evdarex.common.services.permission.PermissionApplyManagerImpl;
import com.evdarex.common.services.resource.DyResourceHelperImpl;
import com.evdarex.common.services.resource.DyResourcePathProviderImpl;
import com.evdarex.common.services.resource.ResourcePathProviderImpl;

public class Common {

    /**
     * Created on the first getInstance call.
     */
    private static Common sInstance;

    private Common() {
    }

    public static Common getInstance() {
        if (sInstance == null) {
            sInstance = new Common();
        }
        return sInstance;
    }

    /**
     * Each implementation's getInstance runs while its argument is built, before the check in the
     * generic init. So every default singleton is created even when its interface already has a
     * service.
     */
    public void init() {
        init(IPermissionApplyManager.class, PermissionApplyManagerImpl.getInstance());
        init(IToast.class, ToastImpl.getInstance());
        init(ICrashReport.class, CrashReportImpl.getInstance());
        init(ILogger.class, LoggerImpl.getInstance());
        init(IErrorHandler.class, ErrorHandlerImpl.getInstance());
        init(ILoading.class, LoadingImpl.getInstance());
        init(IAudioPlayer.class, AudioPlayerImpl.getInstance());
        init(IResourcePathProvider.class, ResourcePathProviderImpl.getInstance());
        init(IDyResourcePathProvider.class, DyResourcePathProviderImpl.getInstance());
        init(IDownloader.class, DownloaderImpl.getInstance());
        init(IUploader.class, UploaderImpl.getInstance());
        init(IDyResourceHelper.class, DyResourceHelperImpl.getInstance());
        init(IHttpHeader.class, HttpHeaderImpl.getInstance());
        init(IInstallHelper.class, InstallHelperImpl.getInstance());
        init(IInteraction.class, InteractionImpl.getInstance());
        init(IPictureSelectorRegister.class, PictureSelectorRegisterImpl.getInstance());
    }

    /**
     * The bound E extends T makes the compiler reject an implementation that does not fit the
     * interface. A null from getService counts as not registered, so a later call with another
     * object for the same interface is ignored and the first one stays.
     */
    public <T, E extends T> void init(Class<T> clazz, E e) {
        if (CentralHub.getService(clazz) == null) {
            CentralHub.registerService(clazz, e);
        }
    }
}
