/*
 * Unlike the library's view, which runs its draw loop and calls the DrawHandler.Callback from a
 * drawing thread of its own, this one does all of it on the main looper. Callbacks here therefore
 * run on the main thread.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for the bullet-comment (danmaku) library's DanmakuView: a View that keeps a play clock
 * and, frame by frame on the main thread, moves the added items across itself. An item appears once
 * the clock reaches its time, on the first of its type's lines that is free (the last item there
 * has fully come in); when none is free it waits if its type may not overlap, else it shares the
 * line that has waited longest. Scrolling items cross the view in a fixed time; bottom items stay
 * centred for that time.
 */
public class DanmakuView extends View {
    /** Time in ms an item is shown, at scroll speed factor 1. */
    private static final long DURATION = 3800;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<Item> items = new ArrayList<>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Runnable frameTask = this::onFrame;
    private final Runnable preparedTask = this::onPrepared;
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean paused = true;
    private boolean drawingCacheEnabled;
    private boolean showFps;
    /** Play time at the last pause. */
    private long playedTime;
    /** Uptime of the last start or resume. */
    private long resumedAt;
    private long lastFrameAt;
    private float fps;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * When enabled, each item is drawn once into a bitmap, which is then drawn every frame.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCacheEnabled = enable;
    }

    public void showFPS(boolean show) {
        showFps = show;
    }

    /**
     * Takes the parser's items; the callback hears prepared() from the main looper afterwards.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        for (BaseDanmaku danmaku : parser.getDanmakus()) {
            addDanmaku(danmaku);
        }
        handler.post(preparedTask);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Plays on from the current play time.
     */
    public void start() {
        // The library's start() begins again at play time 0. Here it is resume(), so a paused or
        // stopped view plays on from the play time it had.
        resume();
    }

    public void resume() {
        if (paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
        }
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    public void pause() {
        if (!paused) {
            playedTime = getCurrentTime();
            paused = true;
        }
        handler.removeCallbacks(frameTask);
    }

    /**
     * Pauses and drops every item.
     */
    public void stop() {
        pause();
        for (Item item : items) {
            releaseItem(item);
        }
        items.clear();
        invalidate();
    }

    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        callback = null;
    }

    /**
     * Play time in ms.
     */
    public long getCurrentTime() {
        return paused ? playedTime : playedTime + SystemClock.uptimeMillis() - resumedAt;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (config.isDuplicateMergingEnabled()) {
            for (Item item : items) {
                if (TextUtils.equals(item.danmaku.text, danmaku.text)) {
                    return;
                }
            }
        }
        BaseCacheStuffer.Proxy proxy = config.getCacheStufferProxy();
        if (proxy != null) {
            proxy.prepareDrawing(danmaku, false);
        }
        config.getCacheStuffer().measure(danmaku, paint, false);
        items.add(new Item(danmaku));
        if (!paused) {
            handler.removeCallbacks(frameTask);
            handler.post(frameTask);
        }
    }

    private void onPrepared() {
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    private void onFrame() {
        long now = getCurrentTime();
        long uptime = SystemClock.uptimeMillis();
        if (lastFrameAt > 0 && uptime > lastFrameAt) {
            fps = 1000f / (uptime - lastFrameAt);
        }
        lastFrameAt = uptime;
        boolean hadItems = !items.isEmpty();
        List<BaseDanmaku> shown = new ArrayList<>();
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Item item = it.next();
            if (item.startTime < 0) {
                if (item.danmaku.getTime() <= now && place(item, now)) {
                    shown.add(item.danmaku);
                }
            } else if (now - item.startTime > duration(item.danmaku)) {
                it.remove();
                releaseItem(item);
            }
        }
        invalidate();
        if (callback != null) {
            timer.currMillisecond = now;
            callback.updateTimer(timer);
            for (BaseDanmaku danmaku : shown) {
                callback.danmakuShown(danmaku);
            }
            if (hadItems && items.isEmpty()) {
                callback.drawingFinished();
            }
        }
        if (!paused && !items.isEmpty()) {
            handler.postDelayed(frameTask, config.getFrameUpdateRate());
        }
    }

    /**
     * Gives the item a line and starts it now; false when it has to wait for a free line.
     */
    private boolean place(Item item, long now) {
        int type = item.danmaku.getType();
        int lines = Math.max(1, Math.min(config.getMaximumLines(type), (int) (getHeight() / item.danmaku.paintHeight)));
        int line = -1;
        int oldestLine = 0;
        long oldestStart = Long.MAX_VALUE;
        for (int l = 0; l < lines && line < 0; l++) {
            Item last = lastOn(type, l);
            if (last == null || type != BaseDanmaku.TYPE_FIX_BOTTOM && hasEntered(last, now)) {
                line = l;
            } else if (last.startTime < oldestStart) {
                oldestStart = last.startTime;
                oldestLine = l;
            }
        }
        if (line < 0) {
            if (config.isOverlappingPrevented(type)) {
                return false;
            }
            line = oldestLine;
        }
        item.line = line;
        item.startTime = now;
        return true;
    }

    private Item lastOn(int type, int line) {
        Item last = null;
        for (Item item : items) {
            if (item.startTime >= 0 && item.line == line && item.danmaku.getType() == type
                    && (last == null || item.startTime >= last.startTime)) {
                last = item;
            }
        }
        return last;
    }

    private boolean hasEntered(Item item, long now) {
        float width = item.danmaku.paintWidth;
        return (now - item.startTime) * (getWidth() + width) / duration(item.danmaku) >= width;
    }

    private long duration(BaseDanmaku danmaku) {
        return danmaku.getType() == BaseDanmaku.TYPE_FIX_BOTTOM ? DURATION : (long) (DURATION * config.getScrollSpeedFactor());
    }

    private void releaseItem(Item item) {
        BaseCacheStuffer.Proxy proxy = config.getCacheStufferProxy();
        if (proxy != null) {
            proxy.releaseResource(item.danmaku);
        }
        if (item.cache != null) {
            item.cache.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = getCurrentTime();
        for (Item item : items) {
            if (item.startTime < 0) {
                continue;
            }
            BaseDanmaku danmaku = item.danmaku;
            float distance = (now - item.startTime) * (getWidth() + danmaku.paintWidth) / duration(danmaku);
            switch (danmaku.getType()) {
                case BaseDanmaku.TYPE_SCROLL_LR:
                    draw(item, canvas, distance - danmaku.paintWidth, item.line * danmaku.paintHeight);
                    break;
                case BaseDanmaku.TYPE_FIX_BOTTOM:
                    draw(item, canvas, (getWidth() - danmaku.paintWidth) / 2, getHeight() - (item.line + 1) * danmaku.paintHeight);
                    break;
                default:
                    draw(item, canvas, getWidth() - distance, item.line * danmaku.paintHeight);
                    break;
            }
        }
        if (showFps) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(String.format(Locale.US, "FPS: %.1f", fps), 10, getHeight() - 10, paint);
        }
    }

    private void draw(Item item, Canvas canvas, float left, float top) {
        BaseDanmaku danmaku = item.danmaku;
        if (!drawingCacheEnabled) {
            int saveCount = canvas.save();
            config.getCacheStuffer().drawDanmaku(danmaku, canvas, left, top, paint);
            canvas.restoreToCount(saveCount);
            return;
        }
        if (item.cache == null) {
            item.cache = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(danmaku.paintWidth)),
                    Math.max(1, (int) Math.ceil(danmaku.paintHeight)), Bitmap.Config.ARGB_8888);
            config.getCacheStuffer().drawDanmaku(danmaku, new Canvas(item.cache), 0, 0, paint);
        }
        canvas.drawBitmap(item.cache, left, top, null);
    }

    private static class Item {
        final BaseDanmaku danmaku;
        /** Play time it came on screen, -1 while it waits. */
        long startTime = -1;
        int line;
        Bitmap cache;

        Item(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }
    }
}
