package io.agora.base;

import android.graphics.Matrix;
import android.opengl.EGLContext;
import android.os.Handler;

/**
 * Stand-in for the voice/video engine's GL texture buffer. No media flows, so it keeps nothing of
 * the texture it wraps.
 */
public class TextureBuffer implements VideoFrame.TextureBuffer {

    public TextureBuffer(EGLContext eglContext, int width, int height, Type type, int id, Matrix transformMatrix,
                         Handler toI420Handler, Object yuvConverter, Runnable releaseCallback) {
    }
}
