package io.agora.capture.framework.modules.channels;

/**
 * Stand-in for the camera capture module's video channel: only its context, which the capture
 * hands to the preprocessor with each frame.
 */
public class VideoChannel {

    public static class ChannelContext {
    }
}
