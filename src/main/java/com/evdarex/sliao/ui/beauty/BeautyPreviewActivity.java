/*
 * Shows a live camera preview with FaceUnity beauty effects and a hint that appears when no face
 * or body is tracked. On view creation, initVideoModule takes the shared camera manager's
 * preprocessor, then initFUModule connects the effect panel to a data factory and registers
 * surface callbacks. Once the surface exists, those callbacks bind the tracking listener and the
 * renderer, and they release the renderer when the surface is destroyed. Each resume attaches the
 * preview view, enables rendering and starts capture. Each pause releases rendering and stops
 * capture.
 */
package com.evdarex.sliao.ui.beauty;

import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.faceunity.core.enumeration.FUAIProcessorEnum;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.data.FaceUnityDataFactory;
import com.faceunity.nama.listener.FURendererListener;
import com.faceunity.nama.ui.FaceUnityView;
import com.faceunity.nama.utils.FURenderPreprocessor;
import com.evdarex.sliao.R;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.agora.capture.video.camera.CameraVideoManager;

/**
 * Clicks reach onThrottleClick rather than onClick.
 */
public class BeautyPreviewActivity extends BaseActivity implements ThrottleClickListener {

    private FaceUnityDataFactory mFaceUnityDataFactory;
    /**
     * Assigned in initFUModule before the tracking listener is bound, so the listener's callback
     * always finds it set.
     */
    private TextView mTrackingText;
    /**
     * FaceUnity Buffer预处理实现类
     */
    private PreprocessorFaceUnity preprocessor;
    /**
     * FaceUnity渲染器
     */
    private FURenderer mFURenderer = FURenderer.getInstance();
    private FURenderPreprocessor cameraPreprocessor;

    @Override
    protected int getBackgroundDrawableResource() {
        return android.R.color.black;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_beauty_preview;
    }


    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Keeps the display awake for as long as this window shows the preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        initVideoModule();
    }

    /**
     * 人脸识别状态回调
     */
    private FURendererListener mFURendererListener = new FURendererListener() {
        @Override
        public void onTrackStatusChanged(FUAIProcessorEnum mType, final int status) {
            // The text view may only be changed on the UI thread, so the update is posted there.
            runOnUiThread(() -> {
                Log.d("TAG","没检测到人脸: "+mType);
                // The face processor shows the no-face message, and every other processor type
                // shows the no-body message.
                mTrackingText.setText(mType == FUAIProcessorEnum.FACE_PROCESSOR ? "未检测到人脸" : "未检测到人体");
                // A status above zero means something is tracked, so the hint is hidden. For
                // example, status 1 gives INVISIBLE, and 0 gives VISIBLE.
                mTrackingText.setVisibility(status > 0 ? View.INVISIBLE : View.VISIBLE);
            });
        }

        @Override
        public void onFpsChanged(double fps, double callTime) {

        }
    };

    private void initFUModule() {
        preprocessor = new PreprocessorFaceUnity();
        mTrackingText = findViewById(R.id.iv_face_detect);
        FaceUnityView faceUnityView = findViewById(R.id.fu_view);
        // The factory is bound to the panel so that panel choices go through this factory.
        mFaceUnityDataFactory = new FaceUnityDataFactory(-1);
        faceUnityView.bindDataFactory(mFaceUnityDataFactory);
        // SurfaceView 生命周期监听
        preprocessor.setSurfaceListener(new PreprocessorFaceUnity.SurfaceViewListener() {
            @Override
            public void onSurfaceCreated() {
                // 绑定FaceU人脸回调
                mFURenderer.bindListener(mFURendererListener);
                mFaceUnityDataFactory.bindCurrentRenderer();
            }

            @Override
            public void onSurfaceDestroyed() {
                // 释放FaceU资源
                mFURenderer.release();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview target is set again on every resume, before capture starts.
        TextureView mLocalVideo = findViewById(R.id.local_video_view);
        CameraVideoManager.getInstance().setLocalPreview(mLocalVideo);
        // Re-enables rendering after the releaseFURender call in onPause.
        cameraPreprocessor.setRenderEnable(true);
        CameraVideoManager.getInstance().startCapture();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Render resources are released before capture stops.
        cameraPreprocessor.releaseFURender();
        CameraVideoManager.getInstance().stopCapture();
    }


    @Override
    protected void onDestroyView() {
        // No cleanup happens here; release is handled in onPause and onSurfaceDestroyed.
        super.onDestroyView();
    }


    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.iv_return) {
            finish();
        } else if (v.getId() == R.id.btn_switch_camera) {
            // The preprocessor is told to skip a frame just before the camera switches.
            cameraPreprocessor.skipFrame();
            CameraVideoManager.getInstance().switchCamera();
        }
    }

    /**
     * 初始化美颜插件
     */
    private void initVideoModule() {
        // onResume, onPause and the camera switch all dereference cameraPreprocessor, so it must be
        // assigned here before any of them runs.
        cameraPreprocessor = (FURenderPreprocessor)CameraVideoManager.getInstance().getPreprocessor();
        // Runs after cameraPreprocessor is assigned, so the whole setup is complete before
        // onResume.
        initFUModule();
    }


}
