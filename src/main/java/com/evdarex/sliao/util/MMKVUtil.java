package com.evdarex.sliao.util;

import com.tencent.mmkv.MMKV;

/**
 * The app's key-value store (MMKV.initialize runs at start-up).
 */
public class MMKVUtil {
    public static MMKV getMMKV() {
        return MMKV.defaultMMKV();
    }
}
