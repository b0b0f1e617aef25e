package com.github.florent37.shapeofview.shapes;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.florent37.shapeofview.ShapeOfView;

/**
 * Stand-in for the shape-clipping library's CircleView: clips its children to the largest centred
 * circle.
 */
public class CircleView extends ShapeOfView {

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createClipPath(Path path, int width, int height) {
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
    }
}
