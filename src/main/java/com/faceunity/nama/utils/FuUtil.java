/*
 * Sets up the camera capture manager, with a FURenderPreprocessor as its frame processor, at most
 * once per process, guarded by two static flags. The first stage of init only marks the renderer
 * flag on a single background scheduler. The map stage then runs on the main thread, which
 * VideoCapture requires; there it creates and configures CameraVideoManager and sets the camera
 * flag. isInited reports true only after both stages have completed.
 */
package com.faceunity.nama.utils;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import io.agora.capture.video.camera.CameraVideoManager;
import io.agora.capture.video.camera.VideoCapture;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FuUtil {
    private static final String TAG = "FuUtil";
    /**
     * Set on the first init and never cleared; later calls skip straight to the camera stage.
     */
    private static boolean isFURendererSetup;
    /**
     * Set only after the manager is fully configured, so if a step throws, the Single errors, the
     * flag stays false, and the next init tries again.
     */
    private static boolean isCameraVideoManagerInited; // 摄像头操作的封装初始化

    public static boolean isInited() {
        return isFURendererSetup && isCameraVideoManagerInited;
    }

    /**
     * Always emits true; once both flags are set, repeated calls create nothing and only hop
     * threads.
     */
    public static Single<Boolean> init() {
        return Single
                .<Boolean>create(emitter -> {
                    if (isFURendererSetup) {
                        //已经初始化过了
                        emitter.onSuccess(true);
                        return;
                    }
                    isFURendererSetup = true;
                    emitter.onSuccess(true);
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .map(success -> {
                    if (isCameraVideoManagerInited) {
                        return true;
                    }
                    //初始化需要使用 VideoCapture,需要在主线程运行
                    CameraVideoManager
                            .create(Utils.getApp(),
                                    new FURenderPreprocessor()
                            );

                    // The preview is configured for 1280x720 at 24 fps, separately from the unused
                    // capture constants in FURenderPreprocessor.
                    CameraVideoManager
                            .getInstance()
                            .setPictureSize(1280, 720);
                    CameraVideoManager.getInstance().setFrameRate(24);
                    CameraVideoManager.getInstance().setFacing(0);
                    CameraVideoManager.getInstance().setLocalPreviewMirror(0);
                    CameraVideoManager
                            .getInstance()
                            .setCameraStateListener(new VideoCapture.VideoCaptureStateListener() {
                                @Override
                                public void onFirstCapturedFrame(int width, int height) {
                                    Log.i(TAG, "onFirstCapturedFrame: " + width + "x" + height);
                                }

                                @Override
                                public void onCameraCaptureError(int error, String msg) {
                                    Log.i(TAG, "onCameraCaptureError: error:" + error + " " + msg);
                                    // Any capture error stops capture entirely; nothing here
                                    // restarts it.
                                    CameraVideoManager.getInstance().stopCapture();
                                }

                                @Override
                                public void onCameraClosed() {
                                }

                                @Override
                                public void onCameraOpen() {
                                }


                                @Override
                                public VideoCapture.FrameRateRange onSelectCameraFpsRange(List<VideoCapture.FrameRateRange> list, VideoCapture.FrameRateRange frameRateRange) {
                                    return null;
                                }
                            });
                    isCameraVideoManagerInited = true;
                    return true;
                });
    }
}
