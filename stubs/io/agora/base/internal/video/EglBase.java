package io.agora.base.internal.video;

/**
 * Stand-in for the voice/video engine's EGL wrapper. There is no GL here: its context is a token
 * that the texture helpers are created with.
 */
public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public Context getEglBaseContext() {
        return context;
    }
}
