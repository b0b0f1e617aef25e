/*
 * Runs each captured camera frame through the FaceUnity renderer when rendering is switched on,
 * and pushes the result to the RTC engine as an external texture frame. When rendering is off, it
 * pushes the raw camera texture instead. The first rendered frame after an engine is set creates a
 * GL helper thread. Its creation fires the surface listener, which binds the renderer's tracking
 * listener and beauty data and tells face listeners a face was found. waitFaceReady and skipFrame
 * share one per-frame gate that blanks output. releaseFURender turns rendering off and tears the
 * helper down, so the next rendered frame builds a new one.
 */
package com.faceunity.nama.utils;

import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import com.blankj.utilcode.util.CollectionUtils;
import com.faceunity.core.enumeration.FUAIProcessorEnum;
import com.faceunity.core.faceunity.FUAIKit;
import com.faceunity.core.faceunity.FURenderKit;
import com.faceunity.nama.FUConfig;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.IFURenderer;
import com.faceunity.nama.data.FaceUnityDataFactory;
import com.faceunity.nama.listener.FURendererListener;
import com.quavovo.meiyan.FaceListener;
import com.quavovo.meiyan.FacePreprocessor;
import com.evdarex.core.utils.CommonUtil;

import io.agora.base.TextureBuffer;
import io.agora.base.TextureBufferHelper;
import io.agora.base.VideoFrame;
import io.agora.capture.framework.modules.channels.VideoChannel;
import io.agora.capture.video.camera.VideoCaptureFrame;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.gl.EglBaseProvider;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FURenderPreprocessor extends FacePreprocessor {
    private final static String TAG = "PreprocessorXb";

    private static final int CAPTURE_WIDTH = 1280;
    private static final int CAPTURE_HEIGHT = 720;
    private static final int CAPTURE_FRAME_RATE = 30;

    private static final int ENCODE_FRAME_WIDTH = 640;
    private static final int ENCODE_FRAME_HEIGHT = 360;
    private static final int ENCODE_FRAME_FPS = 24;
    private static final int ENCODE_FRAME_BITRATE = 1000;
    /**
     * Holds the current wait-for-face subscription together with its timer, so a later
     * waitFaceReady can dispose both at once before starting a new wait.
     */
    private CompositeDisposable mFaceDisposable;

    /**
     * Both callbacks run on the GL helper thread: onSurfaceCreated right after the helper is built
     * in onPreProcessFrame, and onSurfaceDestroyed inside releaseFURender before the helper is
     * disposed.
     */
    public interface SurfaceViewListener {
        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    /**
     * Counts frames still to blank; it is also decremented while waiting for a face, so it can
     * drop below zero, and only whether it is positive matters.
     */
    private int skipFrame = 0;

    @Override
    public void setEngine(RtcEngine engine) {
        if (engine != null)
            engine.enableExtension("FaceUnity", "Effect", true);
        this.engine = engine;
    }

    /**
     * Reads the confidence of face index 0. At 0.95 or above it selects blur type 3 with the mask
     * on, otherwise type 2 with the mask off; the getBlurType check means the setters run only
     * when the type actually changes, e.g. 0.97 after 0.80 switches 2 to 3 once, then leaves it
     * alone.
     */
    private void updateBlurTypeForFaceConfidence() {
        // 识别置信度
        float faceConfidence = FUAIKit.getInstance().getFaceProcessorGetConfidenceScore(0);
        if (faceConfidence >= 0.95) {
            if (FURenderKit.getInstance() != null
                    && FURenderKit.getInstance().getFaceBeauty() != null
                    && FURenderKit.getInstance().getFaceBeauty().getBlurType() != 3) {
                FURenderKit.getInstance().getFaceBeauty().setBlurType(3); // 0 精细磨皮, 1 清晰磨皮，2 美式磨皮
                FURenderKit.getInstance().getFaceBeauty().setEnableBlurUseMask(true);
            }
        } else {
            if (FURenderKit.getInstance() != null
                    && FURenderKit.getInstance().getFaceBeauty() != null
                    && FURenderKit.getInstance().getFaceBeauty().getBlurType() != 2) {
                FURenderKit.getInstance().getFaceBeauty().setBlurType(2); // 0 精细磨皮, 1 清晰磨皮，2 美式磨皮
                FURenderKit.getInstance().getFaceBeauty().setEnableBlurUseMask(false);
            }
        }
    }

    @Override
    public VideoCaptureFrame onPreProcessFrame(VideoCaptureFrame videoCaptureFrame, VideoChannel.ChannelContext context) {
        // With rendering off, the camera's OES texture goes to the engine unchanged and no
        // renderer or GL helper is touched.
        if (!renderSwitch) {
            pushExternalVideoFrame(videoCaptureFrame, VideoFrame.TextureBuffer.Type.OES, videoCaptureFrame.textureId);//采集视频和屏幕帧推送数据
            return videoCaptureFrame;
        }
        if (mFURenderer == null) {
            mFURenderer = FURenderer.getInstance();
        }

        /**
         * 初始化GL上下文
         */
        if (mTextureBufferHelper == null && engine != null) {
            try {
                // The helper is created only once an engine exists; if creation throws, the field
                // stays null and the next frame tries again.
                mTextureBufferHelper = TextureBufferHelper.create("STRender",
                        EglBaseProvider.instance().getRootEglBase().getEglBaseContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mTextureBufferHelper != null)
                mTextureBufferHelper.invoke(() -> {
                    if (mSurfaceViewListener != null) mSurfaceViewListener.onSurfaceCreated();
                    return null;
                });
        }
        // Example: after skipFrame() with a face ready, the next five frames leave with texture 0
        // while the counter goes 5 to 0, and the sixth is rendered.
        if (skipFrame > 0 || !isProcessFrameReady) {
            // 跳帧或人脸未就绪时不输出纹理
            videoCaptureFrame.textureId = 0;
            skipFrame--;
            Log.d(TAG, "处理帧没准备好: ");
            return videoCaptureFrame;
        }


        if (mFURenderer == null) {
            mFURenderer = FURenderer.getInstance();
        }

        //人脸检测
        if (FUConfig.DEVICE_LEVEL > 1)
            updateBlurTypeForFaceConfidence();

        // Orientation is set before drawing so the renderer uses this frame's rotation; the draw
        // takes both the image bytes and the camera texture and returns the rendered texture id.
        mFURenderer.setInputOrientation(videoCaptureFrame.rotation);
        int drawTexId = mFURenderer.onDrawFrameDualInput(
                videoCaptureFrame.image,
                videoCaptureFrame.textureId,
                videoCaptureFrame.format.getWidth(),
                videoCaptureFrame.format.getHeight());


        //采集视频和屏幕帧推送数据
        if (drawTexId > 0) {
            pushExternalVideoFrame(videoCaptureFrame, VideoFrame.TextureBuffer.Type.RGB, drawTexId);
        }

        // The frame now carries the rendered texture, marked GL_TEXTURE_2D because the output is
        // no longer the camera's OES texture; a drawTexId of 0 passes through as an empty texture.
        if (skipFrame <= 0) {
            // FaceUnity处理完成
            videoCaptureFrame.textureId = drawTexId;
            videoCaptureFrame.format.setTexFormat(GLES20.GL_TEXTURE_2D);
        } else
            videoCaptureFrame.textureId = 0;
        return videoCaptureFrame;
    }


    private int originTexId;
    private TextureBufferHelper mTextureBufferHelper;
    /**
     * Fetched lazily from the FURenderer singleton on the first rendered frame; the surface
     * callbacks dereference it and rely on that having happened.
     */
    private IFURenderer mFURenderer;
    private RtcEngine engine;
    private int mFrameRotation;
    /**
     * Defaults to false, so frames pass through unrendered until setRenderEnable(true).
     */
    private boolean renderSwitch;
    private byte[] nv21ByteArray;
    private ByteBuffer nv21ByteBuffer;

    private SurfaceViewListener mSurfaceViewListener;
    /**
     * One matrix is reused for every pushed frame and reset to identity each time, so no transform
     * is applied to the texture.
     */
    private final Matrix renderMatrix = new Matrix();

    /**
     * Wraps the texture in a buffer tied to the calling thread's current EGL context, so it must
     * run on a thread whose GL context owns the texture; returns false without an engine,
     * otherwise the engine's push result.
     */
    private boolean pushExternalVideoFrame(VideoCaptureFrame outFrame, VideoFrame.TextureBuffer.Type format, int texture) {
        if (engine == null) return false;
        int width = outFrame.format.getWidth();
        int height = outFrame.format.getHeight();
        int rotation = outFrame.rotation;
        final VideoFrame.Buffer buffer;

        renderMatrix.reset();

        buffer = new TextureBuffer(EGL14.eglGetCurrentContext(), width, height,
                format, texture, renderMatrix, null,
                null, null);
        VideoFrame videoFrame = new VideoFrame(buffer, rotation, 0);

        return engine != null && engine.pushExternalVideoFrame(videoFrame);
    }


    @Override
    public void initPreprocessor() {
        Log.e(TAG, "initPreprocessor: ");
        if (mFaceUnityDataFactory == null) {
            mFaceUnityDataFactory = new FaceUnityDataFactory(-1);
        }
        // Registered here, but it fires only once onPreProcessFrame builds the GL helper, which
        // needs an engine and rendering on.
        setSurfaceListener(new SurfaceViewListener() {
            @Override
            public void onSurfaceCreated() {
                Log.d(TAG, "人脸检测: onSurfaceCreated");
                mFURenderer.bindListener(mFURendererListener);
                mFaceUnityDataFactory.bindCurrentRenderer();
                // Iterates a copy because a listener from waitFaceReady removes itself from the
                // shared list when it completes.
                ArrayList<FaceListener> faceListeners = new ArrayList<>(mFaceListeners);
                for (FaceListener faceListener : faceListeners) {
                    faceListener.onFaceDetected(FURenderPreprocessor.this);
                }
            }


            @Override
            public void onSurfaceDestroyed() {
                mFURenderer.release();
            }
        });
    }

    @Override
    public void enablePreProcess(boolean enable) {
        Log.e(TAG, "enablePreProcess: ");
    }

    @Override
    public void releasePreprocessor(VideoChannel.ChannelContext channelContext) {
        Log.d(TAG, "releasePreprocessor: ");
    }

    /**
     * Defaults to true; it is false only between waitFaceReady and its completion, and
     * releaseFURender forces it back to true.
     */
    private boolean isProcessFrameReady = true;
    /**
     * Synchronized for single calls; every loop over it iterates a snapshot copy instead of the
     * list itself.
     */
    private final List<FaceListener> mFaceListeners = Collections.synchronizedList(new ArrayList<>());

    private FaceUnityDataFactory mFaceUnityDataFactory;

    /**
     * Blanks output until the first of three events: a 500 ms timer, a face event or a no-face
     * event. Any of them sets isProcessFrameReady back to true. The create body runs on the main
     * thread, and disposing or completing the wait removes its temporary face listener. Example:
     * with no tracking event, frames resume about 500 ms after the call.
     */
    @Override
    public void waitFaceReady() {
        isProcessFrameReady = false;
        if (mFaceDisposable != null) {
            mFaceDisposable.dispose();
        }
        mFaceDisposable = new CompositeDisposable();
        mFaceDisposable.add(Completable
                .create(emitter -> {
                    mFaceDisposable.add(Completable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribe(emitter::onComplete));
                    FaceListener listener = new FaceListener() {
                        @Override
                        public void onFaceDetected(FacePreprocessor preprocessor) {
                            emitter.onComplete();
                        }

                        @Override
                        public void onNoFace(FacePreprocessor preprocessor) {
                            emitter.onComplete();
                        }
                    };
                    addFaceListener(listener);
                    emitter.setCancellable(() -> removeFaceListener(listener));
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            isProcessFrameReady = true;
                        },
                        throwable -> {
                            CommonUtil.debugThrow(throwable);
                        }
                )
        );

    }

    @Override
    public void addFaceListener(FaceListener faceListener) {
        mFaceListeners.add(faceListener);
    }

    @Override
    public void removeFaceListener(FaceListener faceListener) {
        mFaceListeners.remove(faceListener);
    }

    private FURendererListener mFURendererListener = new FURendererListener() {
        @Override
        public void onTrackStatusChanged(FUAIProcessorEnum type, int status) {
            Log.d(TAG, "状态改变了: " + (type == FUAIProcessorEnum.FACE_PROCESSOR ? "人脸" : "人体") + "  数量: " + status);
            if (CollectionUtils.isEmpty(mFaceListeners)) {
                return;
            }
            ArrayList<FaceListener> faceListeners = new ArrayList<>(mFaceListeners);
            for (FaceListener faceListener : faceListeners) {
                if (status > 0) {
                    faceListener.onFaceDetected(FURenderPreprocessor.this);
                } else {
                    faceListener.onNoFace(FURenderPreprocessor.this);
                }
            }
        }

        @Override
        public void onFpsChanged(double fps, double callTime) {

        }
    };

    @Override
    public void setRenderEnable(boolean enable) {
        renderSwitch = enable;
    }

    @Override
    public void skipFrame() {
        // Blanks exactly the next five frames that reach the gate in onPreProcessFrame.
        skipFrame = 5;
    }

    public void setSurfaceListener(SurfaceViewListener surfaceListener) {
        mSurfaceViewListener = surfaceListener;
    }

    @Override
    public void releaseFURender() {
        // Turning rendering off first makes new frames take the pass-through path, so they neither
        // use the renderer nor rebuild the helper during teardown.
        renderSwitch = false;
        boolean disposeResult = false;
        isProcessFrameReady = true;
        if (mTextureBufferHelper != null) {
            // The renderer is released on the helper's thread before disposal, while its GL
            // context still exists.
            mTextureBufferHelper.invoke(() -> {
                if (mSurfaceViewListener != null) mSurfaceViewListener.onSurfaceDestroyed();
                return null;
            });
            // 释放失败时每 200ms 重试，直到成功
            while (!disposeResult) {
                try {
                    mTextureBufferHelper.dispose();
                    disposeResult = true;
                    Log.e("TAG", "releaseFURender");
                } catch (Exception e) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException interruptedException) {
                        //nothing
                    }
                }
            }
            // Clearing the field lets the next rendered frame create a fresh helper and fire
            // onSurfaceCreated again.
            mTextureBufferHelper = null;
        }
    }

}
