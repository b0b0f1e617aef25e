package com.github.florent37.shapeofview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the shape-clipping library's base view: a FrameLayout that clips its background and
 * children to the path its subclass builds for the current size.
 */
public abstract class ShapeOfView extends FrameLayout {
    private final Path clipPath = new Path();

    protected ShapeOfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // draw() must run so the clip covers the background too
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        createClipPath(clipPath, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    protected abstract void createClipPath(Path path, int width, int height);
}
