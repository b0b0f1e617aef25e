package com.faceunity.nama.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.faceunity.nama.data.FaceUnityDataFactory;

/**
 * Stand-in for the face renderer module's beauty control panel: an empty panel, as the renderer
 * applies no effect.
 */
public class FaceUnityView extends FrameLayout {

    public FaceUnityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindDataFactory(FaceUnityDataFactory dataFactory) {
    }
}
