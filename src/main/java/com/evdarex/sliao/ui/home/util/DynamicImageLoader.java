package com.evdarex.sliao.ui.home.util;

import android.widget.ImageView;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.uikit.util.ImageUtil;

/**
 * Loads the pictures of the photo preview: a stored path is expanded to its full url first.
 */
public class DynamicImageLoader {
    private static DynamicImageLoader sInstance;

    private DynamicImageLoader() {
    }

    public static DynamicImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new DynamicImageLoader();
        }
        return sInstance;
    }

    public void displayImage(ImageView imageView, String path) {
        String url = CentralHub.getService(IResourcePathProvider.class).buildFileFullUrl(path);
        ImageUtil.getInstance().loadImage(imageView.getContext(), url, imageView, 0, null);
    }
}
