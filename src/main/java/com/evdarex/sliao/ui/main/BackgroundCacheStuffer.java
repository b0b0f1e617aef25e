/*
 * Draws danmaku items with a rounded outline in place of a text stroke, built on the spanned-text
 * cache stuffer. measure adds padding before the base measurement, drawStroke draws nothing, and
 * drawBackground outlines each item in its underline colour. That colour is remembered per item
 * because the field is zeroed after every draw. The static proxy drops Spanned text when an item's
 * resources are released.
 */
package com.evdarex.sliao.ui.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextPaint;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.evdarex.uikit.util.SizeUtils;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class BackgroundCacheStuffer extends SpannedCacheStuffer {
    /**
     * One paint shared by every drawBackground call; its style and colour are set again before
     * each outline is drawn.
     */
    final Paint paint = new Paint();
    // Outline colour of each item, kept so redraws after the field is zeroed still have it.
    private final Map<BaseDanmaku, Integer> outlineColors =
            Collections.synchronizedMap(new WeakHashMap<BaseDanmaku, Integer>());
    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread){
        // Set before super.measure so the base measurement already sees the extra padding.
        danmaku.padding = 10; // 在背景绘制模式下增加padding
        super.measure(danmaku, paint,fromWorkerThread);
    }

    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint){
        // 禁用描边绘制
    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        paint.setStyle(Paint.Style.STROKE);
        int color = danmaku.underlineColor;
        if (color != 0) {
            outlineColors.put(danmaku, color);
        } else {
            Integer saved = outlineColors.get(danmaku);
            if (saved != null) {
                color = saved;
            }
        }
        // If no colour was ever stored, color stays 0, which as an ARGB int is fully transparent.
        paint.setColor(color);
        // The outline covers the item's paint size from (left, top), with an 80 dp corner radius
        // on both axes.
        canvas.drawRoundRect(new RectF(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight),
                SizeUtils.dp2px(80),
                SizeUtils.dp2px(80),
                paint);

        danmaku.underlineColor = 0;
        canvas.save();
    }

    public static BaseCacheStuffer.Proxy CACHE_STUFFER_PROXY = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // Only Spanned text is replaced by an empty string; plain string text is left as it
            // is.
            if (danmaku.text instanceof Spanned) {
                danmaku.text = "";
            }
        }
    };
}
