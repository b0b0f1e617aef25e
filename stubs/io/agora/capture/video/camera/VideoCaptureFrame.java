package io.agora.capture.video.camera;

/**
 * Stand-in for the camera capture module's frame: the NV21 image with its texture id (0 when
 * there is no GL texture), rotation and format.
 */
public class VideoCaptureFrame {
    public VideoCaptureFormat format;
    public int textureId;
    public byte[] image;
    public int rotation;

    public VideoCaptureFrame(VideoCaptureFormat format, int textureId, byte[] image, int rotation) {
        this.format = format;
        this.textureId = textureId;
        this.image = image;
        this.rotation = rotation;
    }
}
