/*
 * Parses the JSON text of a user's extended info into attribute and tag beans, with a fresh Gson
 * for each call.
 */
package com.evdarex.datacenter.utils;

import android.text.TextUtils;

import com.evdarex.datacenter.repository.beans.UserAttributesInfoBean;
import com.evdarex.datacenter.repository.beans.UserTagBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**
 * Reads the JSON fields of TUserExtendInfo.
 */
public class UserExtendInfoUtil {
    /**
     * @return the attributes, or null when there are none
     */
    public static UserAttributesInfoBean resolveUserAttributes(String attributes) {
        // Null or empty text yields null, so callers must check the result.
        if (TextUtils.isEmpty(attributes)) {
            return null;
        }
        return new Gson().fromJson(attributes, UserAttributesInfoBean.class);
    }

    public static List<UserTagBean> resolveUserTags(String tags) {
        // Null or empty text gives an empty, immutable list instead of null.
        if (TextUtils.isEmpty(tags)) {
            return Collections.emptyList();
        }
        return new Gson().fromJson(tags, new TypeToken<List<UserTagBean>>() {
        }.getType());
    }
}
