/*
 * Draws a faint white full ring on each redraw, then a white arc that starts at the top and covers
 * progress/max of the circle when max is positive. Both setters trigger a redraw. The stroke width
 * follows the view's size.
 */
package com.evdarex.sliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Round progress bar: a grey ring with an arc for progress out of max.
 */
public class CircleBarView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private long mMaxNum;
    private long mProgressNum;

    public CircleBarView(Context context) {
        this(context, null);
    }

    public CircleBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxNum(long maxNum) {
        mMaxNum = maxNum;
        invalidate();
    }

    public void setProgressNum(long progressNum) {
        mProgressNum = progressNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, and the rect is inset by a full stroke so the
        // arc's outer half-stroke stays inside the view. Example: a 200x200 view gives stroke 20
        // and a rect from 20 to 180.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // A max of zero or less draws only the ring, which also keeps the division below from
        // dividing by zero.
        if (mMaxNum > 0) {
            mPaint.setColor(Color.WHITE);
            // Progress is capped at max, so the arc never exceeds a full circle; -90 starts it at
            // 12 o'clock. Example: progress 3 of 12 sweeps 90 degrees.
            canvas.drawArc(mRect, -90, 360f * Math.min(mProgressNum, mMaxNum) / mMaxNum, false, mPaint);
        }
    }
}
