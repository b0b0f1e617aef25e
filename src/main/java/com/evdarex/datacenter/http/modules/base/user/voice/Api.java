/*
 * Builds two voice-intro requests over HttpBuilder. info sends a list of user ids and decodes
 * their intros into InfoBean, while upload sends a url, description and duration and returns an
 * Optional of the field-less UploadBean.
 */
package com.evdarex.datacenter.http.modules.base.user.voice;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.UploadBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Voice intros of users.
 */
public class Api {
    private static final String PATH_INFO = "/api/user/voice/info";
    private static final String PATH_UPLOAD = "/api/user/voice/upload";

    public static Single<InfoBean> info(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        // The whole list goes in as one map value under the userIds key, and HttpBuilder decides
        // how it is encoded.
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .params(params)
                .build(InfoBean.class);
    }

    /**
     * Sets the uploaded file at url as the user's voice intro.
     *
     * @param duration length in seconds
     */
    public static Single<Optional<UploadBean>> upload(String url, String desc, long duration) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("desc", desc);
        // duration autoboxes to a Long here and is sent in seconds, exactly as the caller passes
        // it.
        params.put("duration", duration);
        return HttpBuilder.newInstance()
                .url(PATH_UPLOAD)
                .params(params)
                .buildOptional(UploadBean.class);
    }
}
