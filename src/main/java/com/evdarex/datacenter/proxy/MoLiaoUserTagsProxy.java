/*
 * Reads the profile tag list from an app asset on the first getData call and keeps it for the life
 * of the process. getTagColor looks a tag's colour up in that cached list.
 */
package com.evdarex.datacenter.proxy;

import android.text.TextUtils;

import com.blankj.utilcode.util.ResourceUtils;
import com.google.gson.Gson;
import com.evdarex.datacenter.proxy.beans.MoLiaoUserTagsBean;

import java.util.Collections;

/**
 * The profile tags shipped with the app (assets/app/user_tags.json, {"tags": [{"name",
 * "color"}]}), read once.
 */
public class MoLiaoUserTagsProxy {
    private static final String ASSET = "app/user_tags.json";
    private static volatile MoLiaoUserTagsProxy sInstance;

    /**
     * Null until the first getData call, then never reset.
     */
    private MoLiaoUserTagsBean mData;

    private MoLiaoUserTagsProxy() {
    }

    public static MoLiaoUserTagsProxy getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoUserTagsProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoUserTagsProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * synchronized, so concurrent first calls parse the asset only once. A missing or empty asset
     * gives an empty bean, and null tags are replaced by an empty list, so callers such as
     * getTagColor can iterate without a null check.
     */
    public synchronized MoLiaoUserTagsBean getData() {
        if (mData == null) {
            String json = ResourceUtils.readAssets2String(ASSET, "UTF-8");
            mData = TextUtils.isEmpty(json) ? new MoLiaoUserTagsBean() : new Gson().fromJson(json, MoLiaoUserTagsBean.class);
            if (mData.getTags() == null) {
                mData.setTags(Collections.emptyList());
            }
        }
        return mData;
    }

    /**
     * The colour of the tag, null for an unknown tag.
     */
    public String getTagColor(String tag) {
        // Names are compared exactly and case-sensitively; with duplicate names the first entry's
        // colour is returned.
        for (MoLiaoUserTagsBean.TagBean tagBean : getData().getTags()) {
            if (tagBean.getName().equals(tag)) {
                return tagBean.getColor();
            }
        }
        return null;
    }
}
