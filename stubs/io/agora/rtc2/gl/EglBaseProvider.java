package io.agora.rtc2.gl;

import io.agora.base.internal.video.EglBase;

/**
 * Stand-in for the voice/video engine's provider of the shared root EGL base.
 */
public class EglBaseProvider {
    private static final EglBaseProvider INSTANCE = new EglBaseProvider();

    private final EglBase rootEglBase = new EglBase();

    public static EglBaseProvider instance() {
        return INSTANCE;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }
}
