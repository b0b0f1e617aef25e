package com.faceunity.nama;

import android.content.Context;

import com.faceunity.core.enumeration.FUAIProcessorEnum;
import com.faceunity.nama.listener.FURendererListener;

/**
 * Stand-in for the face renderer (native only). Frames pass unchanged, and no face is ever tracked:
 * a bound listener hears once that 0 faces are tracked, on the first frame it sees.
 */
public class FURenderer implements IFURenderer {
    private static final FURenderer INSTANCE = new FURenderer();

    private FURendererListener listener;
    private int trackStatus = -1;

    public static FURenderer getInstance() {
        return INSTANCE;
    }

    /** There are no effect bundles to load. */
    public void setup(Context context) {
    }

    @Override
    public synchronized void bindListener(FURendererListener listener) {
        this.listener = listener;
        trackStatus = -1;
    }

    /** Unchanged frames look the same in any orientation. */
    @Override
    public void setInputOrientation(int inputOrientation) {
    }

    @Override
    public int onDrawFrameDualInput(byte[] image, int texId, int width, int height) {
        FURendererListener heard = null;
        synchronized (this) {
            if (listener != null && trackStatus != 0) {
                trackStatus = 0;
                heard = listener;
            }
        }
        if (heard != null) {
            heard.onTrackStatusChanged(FUAIProcessorEnum.FACE_PROCESSOR, 0);
        }
        return texId;
    }

    @Override
    public synchronized void release() {
        listener = null;
    }
}
