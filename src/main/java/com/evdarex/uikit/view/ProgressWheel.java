/*
 * The constructor reads sizes, colors and speed into two stroke paints; onMeasure asks for the
 * circle's diameter plus bar width and padding; onSizeChanged fits the circle into the padded
 * area; onDraw draws the full rim, then advances the bar's angle by the time since the previous
 * frame. Each frame schedules the next while the view is shown, so redraws drive the spin, and
 * onVisibilityChanged resets the frame clock.
 */
package com.evdarex.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evdarex.uikit.R;

/**
 * Indeterminate loading wheel: an arc of barColor that spins around a rim of rimColor for as long
 * as the view is shown. Sizes come from the uikit_ProgressWheel attributes.
 */
public class ProgressWheel extends View {
    private static final float ARC_LENGTH = 90f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();
    private int mCircleRadius;
    private int mBarWidth;
    private boolean mFillRadius;
    // degrees per second
    private float mSpinSpeed;
    private float mAngle;
    private long mLastDrawTime;

    public ProgressWheel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uikit_ProgressWheel);
        float density = getResources().getDisplayMetrics().density;
        // Defaults are 28 dp for the radius and 4 dp for the bar, cut to whole pixels by the int
        // cast: 28 dp at density 2.75 gives 77 px.
        mCircleRadius = a.getDimensionPixelSize(R.styleable.uikit_ProgressWheel_uikit_matProg_circleRadius, (int) (28 * density));
        mBarWidth = a.getDimensionPixelSize(R.styleable.uikit_ProgressWheel_uikit_matProg_barWidth, (int) (4 * density));
        // The rim is as wide as the bar unless set on its own.
        int rimWidth = a.getDimensionPixelSize(R.styleable.uikit_ProgressWheel_uikit_matProg_rimWidth, mBarWidth);
        mFillRadius = a.getBoolean(R.styleable.uikit_ProgressWheel_uikit_matProg_fillRadius, false);
        // The attribute counts turns per second; multiplied by 360 it gives degrees per second,
        // e.g. the default 0.64 gives 230.4 degrees per second.
        mSpinSpeed = a.getFloat(R.styleable.uikit_ProgressWheel_uikit_matProg_spinSpeed, 0.64f) * 360f;
        mBarPaint.setColor(a.getColor(R.styleable.uikit_ProgressWheel_uikit_matProg_barColor, 0xAA000000));
        mRimPaint.setColor(a.getColor(R.styleable.uikit_ProgressWheel_uikit_matProg_rimColor, 0x00FFFFFF));
        boolean rounded = a.getBoolean(R.styleable.uikit_ProgressWheel_uikit_matProg_barRounded, false);
        a.recycle();

        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(mBarWidth);
        mBarPaint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(rimWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Radius 77 px with an 11 px bar asks for 165 px plus padding; resolveSize lets an exact
        // or smaller limit from the parent win.
        int size = mCircleRadius * 2 + mBarWidth;
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        // fillRadius makes the wheel as large as the view allows
        int radius = mFillRadius ? Math.min(width, height) / 2 - mBarWidth : Math.min(mCircleRadius, Math.min(width, height) / 2 - mBarWidth);
        // Subtracting the bar width keeps the stroke, which straddles the circle's line, inside
        // the padded area: in a 200 x 160 area with an 11 px bar, fillRadius gives a radius of 69,
        // otherwise a 50 px mCircleRadius stays 50.
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A sweep of 360 degrees draws the whole rim, so its start angle does not matter.
        canvas.drawArc(mCircle, 360, 360, false, mRimPaint);
        long now = SystemClock.uptimeMillis();
        // The advance depends on elapsed time, not on frame count: 16 ms at 230.4 degrees per
        // second moves the bar about 3.69 degrees, and the modulo keeps the angle in 0 to 360. A
        // zero mLastDrawTime marks the first frame, which keeps the angle.
        if (mLastDrawTime > 0) {
            mAngle = (mAngle + (now - mLastDrawTime) * mSpinSpeed / 1000f) % 360f;
        }
        mLastDrawTime = now;
        // Canvas angle 0 points right, so subtracting 90 puts the bar's start at the top when
        // mAngle is 0.
        canvas.drawArc(mCircle, mAngle - 90, ARC_LENGTH, false, mBarPaint);
        if (isShown()) {
            // Once the view is not shown, no new frame is posted and the wheel stops drawing until
            // it is shown again.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // restart the spin without a jump for the time it was hidden
        mLastDrawTime = 0;
        // Only a change to VISIBLE restarts the loop that onDraw stopped posting.
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
