package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for the bullet-comment (danmaku) library's DanmakuContext: the settings a DanmakuView
 * plays its items with, and the factory for new items.
 */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    private BaseCacheStuffer cacheStuffer = new SpannedCacheStuffer();
    private BaseCacheStuffer.Proxy cacheStufferProxy;
    private boolean duplicateMergingEnabled;
    private float scrollSpeedFactor = 1f;
    private final Map<Integer, Integer> maximumLines = new HashMap<>();
    private final Map<Integer, Boolean> overlappingPrevented = new HashMap<>();
    private int frameUpdateRate = 16;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * When enabled, an item whose text equals that of an item still playing is dropped.
     */
    public void setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
    }

    public boolean isDuplicateMergingEnabled() {
        return duplicateMergingEnabled;
    }

    /**
     * Multiplies the time a scrolling item takes to cross the view: above 1 is slower.
     */
    public void setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    /**
     * Most lines each item type may use, by type; types not given use all lines that fit.
     */
    public void setMaximumLines(Map<Integer, Integer> maxLines) {
        maximumLines.clear();
        maximumLines.putAll(maxLines);
    }

    /**
     * The limit for the type, or Integer.MAX_VALUE.
     */
    public int getMaximumLines(int type) {
        Integer lines = maximumLines.get(type);
        return lines == null ? Integer.MAX_VALUE : lines;
    }

    /**
     * By type, whether an item must wait for a free line instead of overlapping another.
     */
    public void preventOverlapping(Map<Integer, Boolean> preventByType) {
        overlappingPrevented.clear();
        overlappingPrevented.putAll(preventByType);
    }

    public boolean isOverlappingPrevented(int type) {
        return Boolean.TRUE.equals(overlappingPrevented.get(type));
    }

    public void setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer;
        this.cacheStufferProxy = proxy;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return cacheStuffer;
    }

    /**
     * May be null.
     */
    public BaseCacheStuffer.Proxy getCacheStufferProxy() {
        return cacheStufferProxy;
    }

    /**
     * Milliseconds between two frames.
     */
    public int getFrameUpdateRate() {
        return frameUpdateRate;
    }

    public void setFrameUpateRate(int rate) {
        frameUpdateRate = rate;
    }

    public static class DanmakuFactory {
        public BaseDanmaku createDanmaku(int type) {
            return new BaseDanmaku(type);
        }
    }
}
