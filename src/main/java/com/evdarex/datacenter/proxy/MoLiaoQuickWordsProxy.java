package com.evdarex.datacenter.proxy;

import android.text.TextUtils;

import com.blankj.utilcode.util.ResourceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The quick words offered in chat, shipped with the app (assets/app/quick_words.json) and read
 * when the proxy is created. There are two pools of each kind: one for users whose counterpart is
 * of the opposite sex ("opposite" = own gender 0), one for the others.
 */
public class MoLiaoQuickWordsProxy {
    private static final String ASSET = "app/quick_words.json";
    private static volatile MoLiaoQuickWordsProxy sInstance;

    private final Words mWords;

    private MoLiaoQuickWordsProxy() {
        String json = ResourceUtils.readAssets2String(ASSET, "UTF-8");
        mWords = TextUtils.isEmpty(json) ? new Words() : new Gson().fromJson(json, Words.class);
    }

    public static MoLiaoQuickWordsProxy getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoQuickWordsProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoQuickWordsProxy();
                }
            }
        }
        return sInstance;
    }

    public boolean containWords(boolean opposite) {
        return !pool(opposite ? mWords.oppositeWords : mWords.words).isEmpty();
    }

    public boolean containShortWords(boolean opposite) {
        return !pool(opposite ? mWords.oppositeShortWords : mWords.shortWords).isEmpty();
    }

    /**
     * Up to count different words of the pool, in random order.
     */
    public List<String> getRandomWords(int count, boolean opposite) {
        return random(opposite ? mWords.oppositeWords : mWords.words, count);
    }

    public List<String> getRandomShortWords(int count, boolean opposite) {
        return random(opposite ? mWords.oppositeShortWords : mWords.shortWords, count);
    }

    private static List<String> pool(List<String> words) {
        return words == null ? Collections.emptyList() : words;
    }

    private static List<String> random(List<String> words, int count) {
        List<String> list = new ArrayList<>(pool(words));
        Collections.shuffle(list);
        return list.subList(0, Math.max(0, Math.min(count, list.size())));
    }

    private static class Words {
        private List<String> words;
        private List<String> oppositeWords;
        private List<String> shortWords;
        private List<String> oppositeShortWords;
    }
}
