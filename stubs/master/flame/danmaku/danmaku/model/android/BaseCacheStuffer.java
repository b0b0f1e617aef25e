package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for the bullet-comment (danmaku) library's BaseCacheStuffer: measures an item and draws
 * it with its top left corner at (left, top).
 */
public abstract class BaseCacheStuffer {

    /**
     * Sets the item's paintWidth and paintHeight.
     */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint);

    /**
     * Told before an item is first drawn and after it has left the screen.
     */
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
