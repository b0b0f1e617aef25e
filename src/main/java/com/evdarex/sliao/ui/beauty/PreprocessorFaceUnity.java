package com.evdarex.sliao.ui.beauty;

import com.faceunity.nama.utils.FURenderPreprocessor;

/**
 * The FaceUnity frame preprocessor of the video call and the beauty preview: it renders each
 * captured frame as FURenderPreprocessor does, and tells the screen's SurfaceViewListener when its
 * GL context (and with it the renderer) is made and released.
 */
public class PreprocessorFaceUnity extends FURenderPreprocessor {
}
