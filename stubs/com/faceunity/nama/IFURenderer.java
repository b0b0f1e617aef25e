package com.faceunity.nama;

import com.faceunity.nama.listener.FURendererListener;

/**
 * Stand-in for the face renderer module's renderer interface.
 */
public interface IFURenderer {
    void bindListener(FURendererListener listener);

    void setInputOrientation(int inputOrientation);

    /** Renders one camera frame and returns the texture to show. */
    int onDrawFrameDualInput(byte[] image, int texId, int width, int height);

    void release();
}
