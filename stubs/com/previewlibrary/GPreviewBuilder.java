package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image-preview library's GPreviewBuilder: starts the given preview activity with
 * the caller's bundle and the settings below as extras, under the KEY_* names.
 */
public class GPreviewBuilder {
    /** ArrayList of the IThumbViewInfo items. */
    public static final String KEY_DATA = "imagePaths";
    /** int: index of the item shown first. */
    public static final String KEY_POSITION = "position";
    /** String: class name of the fragment that shows one item. */
    public static final String KEY_FRAGMENT = "className";
    /** boolean: a single fling closes the preview. */
    public static final String KEY_SINGLE_FLING = "isSingleFling";
    /** boolean: the preview hides the status bar. */
    public static final String KEY_FULLSCREEN = "isFullscreen";
    /** boolean: items can be zoomed. */
    public static final String KEY_SCALE = "isScale";

    private final Activity activity;
    private Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder to(Class<?> className, Bundle bundle) {
        intent = new Intent(activity, className);
        intent.putExtras(bundle);
        return this;
    }

    public GPreviewBuilder setData(List<? extends IThumbViewInfo> data) {
        intent.putParcelableArrayListExtra(KEY_DATA, new ArrayList<>(data));
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<?> fragmentClass) {
        intent.putExtra(KEY_FRAGMENT, fragmentClass.getName());
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(KEY_POSITION, index);
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling) {
        intent.putExtra(KEY_SINGLE_FLING, singleFling);
        return this;
    }

    public GPreviewBuilder setFullscreen(boolean fullscreen) {
        intent.putExtra(KEY_FULLSCREEN, fullscreen);
        return this;
    }

    public GPreviewBuilder setIsScale(boolean scale) {
        intent.putExtra(KEY_SCALE, scale);
        return this;
    }

    /**
     * The media loader is the app's own singleton, which the preview's fragment reaches itself, so
     * nothing of it travels with the intent.
     */
    public void start(Object mediaLoader) {
        activity.startActivity(intent);
    }
}
