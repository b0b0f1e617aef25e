package io.agora.base;

/**
 * Stand-in for the voice/video engine's video frame. No media flows, so a frame only carries its
 * buffer to RtcEngine.pushExternalVideoFrame, which drops it.
 */
public class VideoFrame {

    public interface Buffer {
    }

    public interface TextureBuffer extends Buffer {
        enum Type {
            OES,
            RGB
        }
    }

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
    }
}
