/*
 * Keeps one helper per registered activity or fragment in a static map, filled by register and
 * read by obtain. Each helper holds the launcher wrapper returned by PictureSelectorUtil.register
 * for that host. Every selection or capture method forwards to the PictureSelectorUtil overload
 * matching the host the helper was built with, and returns its Single. A lifecycle observer added
 * at registration drops the entry at ON_DESTROY, so obtain yields null before registration and
 * after destruction.
 */
package com.evdarex.uikit.util;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCaller;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.luck.picture.lib.entity.LocalMedia;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorHelper;
import com.evdarex.core.Optional;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureSelectorHelper implements IPictureSelectorHelper {
    /**
     * Hosts are held as keys until their ON_DESTROY; registering the same host twice replaces the
     * helper but adds a second observer.
     */
    private static final Map<ActivityResultCaller, PictureSelectorHelper> sHelperMap = new HashMap<>();

    /**
     * Exactly one of activity and fragment is non-null, depending on the constructor used; every
     * method branches on activity.
     */
    private final Activity activity;
    private final Fragment fragment;
    private final PictureSelectorUtil.LauncherWrapper wrapper;

    /**
     * True unless registerFeedback set it otherwise.
     */
    private boolean cameraEnabled = true;

    private PictureSelectorHelper(Activity activity, PictureSelectorUtil.LauncherWrapper wrapper) {
        this.activity = activity;
        this.fragment = null;
        this.wrapper = wrapper;
    }

    private PictureSelectorHelper(Fragment fragment, PictureSelectorUtil.LauncherWrapper wrapper) {
        this.activity = null;
        this.fragment = fragment;
        this.wrapper = wrapper;
    }

    public static void register(ComponentActivity activity) {
        // The observer removes the entry by the same host key that is used for put below, so the
        // helper goes when the host is destroyed.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                sHelperMap.remove(activity);
            }
        });
        PictureSelectorHelper helper = new PictureSelectorHelper(activity, PictureSelectorUtil.register(activity));
        sHelperMap.put(activity, helper);
    }

    /**
     * Same as register(ComponentActivity), except that with cameraEnabled false captureImage on this
     * helper always yields an empty result.
     */
    public static void registerFeedback(ComponentActivity activity, boolean cameraEnabled) {
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                sHelperMap.remove(activity);
            }
        });
        PictureSelectorHelper helper = new PictureSelectorHelper(activity, PictureSelectorUtil.register(activity));
        // Set before the put, so obtain never hands out this helper with the default value.
        helper.cameraEnabled = cameraEnabled;
        sHelperMap.put(activity, helper);
    }

    public static void register(Fragment fragment) {
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                sHelperMap.remove(fragment);
            }
        });
        PictureSelectorHelper helper = new PictureSelectorHelper(fragment, PictureSelectorUtil.register(fragment));
        sHelperMap.put(fragment, helper);
    }

    public static PictureSelectorHelper obtain(ComponentActivity activity) {
        // Null when the activity was never registered or has been destroyed.
        return sHelperMap.get(activity);
    }

    public static PictureSelectorHelper obtain(Fragment fragment) {
        return sHelperMap.get(fragment);
    }

    @Override
    public Single<Optional<LocalMedia>> selectForAvatar() {
        // Picks the activity overload when an activity is held, otherwise the fragment one with
        // the same wrapper.
        return null != activity ? PictureSelectorUtil.selectForAvatar(activity, wrapper) : PictureSelectorUtil.selectForAvatar(fragment, wrapper);
    }

    @Override
    public Single<List<LocalMedia>> selectImage(int maxCount) {
        return null != activity ? PictureSelectorUtil.selectImage(activity, wrapper, maxCount) : PictureSelectorUtil.selectImage(fragment, wrapper, maxCount);
    }

    @Override
    public Single<List<LocalMedia>> selectOnlyImage(int maxCount) {
        return null != activity ? PictureSelectorUtil.selectOnlyImage(activity, wrapper, maxCount) : PictureSelectorUtil.selectOnlyImage(fragment, wrapper, maxCount);
    }

    @Override
    public Single<Optional<LocalMedia>> selectVideo(int maxCount) {
        return null != activity ? PictureSelectorUtil.selectVideo(activity, wrapper, maxCount) : PictureSelectorUtil.selectVideo(fragment, wrapper, maxCount);
    }

    @Override
    public Single<List<LocalMedia>> selectImageOrVideo(int maxImageCount, int maxVideoCount) {
        return null != activity ? PictureSelectorUtil.selectImageOrVideo(activity, wrapper, maxImageCount, maxVideoCount) : PictureSelectorUtil.selectImageOrVideo(fragment, wrapper, maxImageCount, maxVideoCount);
    }

    @Override
    public Single<Optional<LocalMedia>> captureImage(boolean compress) {
        // When disabled, an empty Optional is emitted at once and nothing is launched; compress is
        // not passed to PictureSelectorUtil in either branch.
        if (!cameraEnabled) {
            return Single.just(Optional.empty());
        }
        return null != activity ? PictureSelectorUtil.captureImage(activity, wrapper) : PictureSelectorUtil.captureImage(fragment, wrapper);
    }

    @Override
    public Single<Optional<LocalMedia>> captureImage() {
        // Uses true, though the flag does not change the call made, so both overloads behave
        // alike.
        return this.captureImage(true);
    }

    @Override
    public Single<Optional<LocalMedia>> captureVideo(int maxDuration) {
        return null != activity ? PictureSelectorUtil.captureVideo(activity, wrapper, maxDuration) : PictureSelectorUtil.captureVideo(fragment, wrapper, maxDuration);
    }

    @Override
    public Single<Optional<LocalMedia>> captureImageOrVideo(int maxDuration) {
        return null != activity ? PictureSelectorUtil.captureImageOrVideo(activity, wrapper, maxDuration) : PictureSelectorUtil.captureImageOrVideo(fragment, wrapper, maxDuration);
    }
}
