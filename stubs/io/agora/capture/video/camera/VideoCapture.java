package io.agora.capture.video.camera;

import java.util.List;

/**
 * Stand-in for the camera capture module's camera: the types through which the camera reports to
 * its user.
 */
public abstract class VideoCapture {

    public static class FrameRateRange {
        public final int min;
        public final int max;

        public FrameRateRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    public interface VideoCaptureStateListener {
        void onFirstCapturedFrame(int width, int height);

        void onCameraCaptureError(int error, String message);

        void onCameraOpen();

        void onCameraClosed();

        /** Returns the range to capture at, or null for the offered default. */
        FrameRateRange onSelectCameraFpsRange(List<FrameRateRange> ranges, FrameRateRange defaultRange);
    }
}
