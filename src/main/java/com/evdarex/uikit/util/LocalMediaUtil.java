package com.evdarex.uikit.util;

import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

public class LocalMediaUtil {

    /**
     * The file the picker produced for this medium: the compressed copy, else the cropped one,
     * else the copy made for Android Q, else the real path, else the raw path.
     */
    public static String resolveMediaPath(LocalMedia media) {
        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
            return media.getCompressPath();
        }
        if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
            return media.getCutPath();
        }
        if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
            return media.getAndroidQToPath();
        }
        if (!TextUtils.isEmpty(media.getRealPath())) {
            return media.getRealPath();
        }
        return media.getPath();
    }
}
