package com.evdarex.sliao.ui.beauty;

import com.faceunity.nama.utils.PreprocessorXb;

/**
 * The FaceUnity frame preprocessor of the video call and the beauty preview: it renders each
 * captured frame as PreprocessorXb does, and tells the screen's SurfaceViewListener when its GL
 * context (and with it the renderer) is made and released.
 */
public class PreprocessorFaceUnity extends PreprocessorXb {
}
