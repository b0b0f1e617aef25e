package io.agora.capture.video.camera;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.view.TextureView;

import io.agora.capture.framework.modules.channels.VideoChannel;
import io.agora.capture.framework.modules.processors.IPreprocessor;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera capture module (a device). While capturing, it hands frames of one
 * solid colour, at the set size and frame rate, to the preprocessor on a capture thread. Frames are
 * not drawn on the preview.
 */
public class CameraVideoManager {
    private static CameraVideoManager sInstance;

    private final IPreprocessor preprocessor;
    private final VideoChannel.ChannelContext channelContext = new VideoChannel.ChannelContext();
    private VideoCapture.VideoCaptureStateListener stateListener;
    private int width = 1280;
    private int height = 720;
    private int frameRate = 24;
    private ScheduledExecutorService capture;

    private CameraVideoManager(IPreprocessor preprocessor) {
        this.preprocessor = preprocessor;
    }

    public static void create(Context context, IPreprocessor preprocessor) {
        sInstance = new CameraVideoManager(preprocessor);
    }

    public static CameraVideoManager getInstance() {
        return sInstance;
    }

    public IPreprocessor getPreprocessor() {
        return preprocessor;
    }

    public void setPictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** One solid colour looks the same from either camera. */
    public void setFacing(int facing) {
    }

    /** Frames are not drawn on the preview, mirrored or not. */
    public void setLocalPreviewMirror(int mirrorMode) {
    }

    /** Frames are not drawn on the preview. */
    public void setLocalPreview(TextureView view) {
    }

    public void setCameraStateListener(VideoCapture.VideoCaptureStateListener listener) {
        this.stateListener = listener;
    }

    public synchronized void startCapture() {
        if (capture != null) {
            return;
        }
        preprocessor.initPreprocessor();
        int fps = frameRate;
        if (stateListener != null) {
            stateListener.onCameraOpen();
            VideoCapture.FrameRateRange offered = new VideoCapture.FrameRateRange(fps, fps);
            VideoCapture.FrameRateRange chosen = stateListener.onSelectCameraFpsRange(Collections.singletonList(offered), offered);
            if (chosen != null) {
                fps = chosen.max;
            }
        }
        int frameWidth = width;
        int frameHeight = height;
        VideoCapture.VideoCaptureStateListener listener = stateListener;
        byte[] image = solidNv21(frameWidth, frameHeight);
        capture = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "camera-capture");
            thread.setDaemon(true);
            return thread;
        });
        boolean[] first = {true};
        capture.scheduleAtFixedRate(() -> {
            if (first[0] && listener != null) {
                listener.onFirstCapturedFrame(frameWidth, frameHeight);
            }
            first[0] = false;
            VideoCaptureFormat format = new VideoCaptureFormat(frameWidth, frameHeight, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            preprocessor.onPreProcessFrame(new VideoCaptureFrame(format, 0, image, 0), channelContext);
        }, 0, 1000 / fps, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopCapture() {
        if (capture == null) {
            return;
        }
        capture.shutdownNow();
        capture = null;
        preprocessor.releasePreprocessor(channelContext);
        if (stateListener != null) {
            stateListener.onCameraClosed();
        }
    }

    /** One solid colour looks the same from either camera: the frames go on as they were. */
    public void switchCamera() {
    }

    /** An NV21 image of one mid-grey colour. */
    private static byte[] solidNv21(int width, int height) {
        byte[] image = new byte[width * height * 3 / 2];
        Arrays.fill(image, (byte) 0x80);
        return image;
    }
}
