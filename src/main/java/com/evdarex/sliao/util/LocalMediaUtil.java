package com.evdarex.sliao.util;

import com.evdarex.centralhub.services.upload.UploadInfoBean;
import com.luck.picture.lib.entity.LocalMedia;

public class LocalMediaUtil {
    /**
     * The picked picture as a file to upload.
     */
    public static UploadInfoBean createUploadInfoImage(LocalMedia media) {
        return new UploadInfoBean(com.evdarex.uikit.util.LocalMediaUtil.resolveMediaPath(media), null);
    }
}
