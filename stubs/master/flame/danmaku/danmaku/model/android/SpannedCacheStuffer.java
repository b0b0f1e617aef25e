/*
 * Unlike the library's stuffer, plain text here always gets an outline of fixed width and colour.
 * The library draws a stroke only when the context's danmaku style asks for one.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for the bullet-comment (danmaku) library's SpannedCacheStuffer: lays the text out with
 * StaticLayout (so Spanned text keeps its spans), inside the item's padding. Order: background,
 * then each line of plain text with its stroke and fill (Spanned text draws as laid out), then
 * underline and border.
 */
public class SpannedCacheStuffer extends BaseCacheStuffer {
    private static final float STROKE_WIDTH = 3f;
    private static final float UNDERLINE_WIDTH = 4f;

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        StaticLayout layout = layout(danmaku, paint);
        danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding;
        danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        drawBackground(danmaku, canvas, left, top);
        StaticLayout layout = layout(danmaku, paint);
        float x = left + danmaku.padding;
        float y = top + danmaku.padding;
        paint.setColor(danmaku.textColor);
        if (danmaku.text instanceof Spanned) {
            canvas.save();
            canvas.translate(x, y);
            layout.draw(canvas);
            canvas.restore();
        } else {
            for (int i = 0; i < layout.getLineCount(); i++) {
                String line = danmaku.text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
                float baseline = y + layout.getLineBaseline(i);
                drawStroke(danmaku, line, canvas, x, baseline, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(danmaku.textColor);
                canvas.drawText(line, x, baseline, paint);
            }
        }
        if (danmaku.underlineColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(danmaku.underlineColor);
            canvas.drawRect(left, top + danmaku.paintHeight - UNDERLINE_WIDTH, left + danmaku.paintWidth,
                    top + danmaku.paintHeight, paint);
        }
        if (danmaku.borderColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(STROKE_WIDTH);
            paint.setColor(danmaku.borderColor);
            canvas.drawRect(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight, paint);
        }
    }

    /**
     * Draws a dark outline of one line of text, its baseline at top.
     */
    protected void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(Color.argb(0x99, 0, 0, 0));
        canvas.drawText(lineText, left, top, paint);
    }

    /**
     * Draws behind the item; nothing here.
     */
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    @SuppressWarnings("deprecation")
    private static StaticLayout layout(BaseDanmaku danmaku, TextPaint paint) {
        paint.setTextSize(danmaku.textSize);
        paint.setStyle(Paint.Style.FILL);
        int width = (int) Math.ceil(Layout.getDesiredWidth(danmaku.text, paint));
        return new StaticLayout(danmaku.text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }
}
