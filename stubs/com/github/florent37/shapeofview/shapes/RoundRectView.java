package com.github.florent37.shapeofview.shapes;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.florent37.shapeofview.ShapeOfView;

/**
 * Stand-in for the shape-clipping library's RoundRectView: clips its children to a rectangle with
 * rounded corners. The library's radius attributes are not read; every corner gets the 6 dp radius
 * that the call screen also gives the video it swaps with this view.
 */
public class RoundRectView extends ShapeOfView {
    private static final float RADIUS_DP = 6f;

    public RoundRectView(Context context) {
        this(context, null);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createClipPath(Path path, int width, int height) {
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        path.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
    }
}
