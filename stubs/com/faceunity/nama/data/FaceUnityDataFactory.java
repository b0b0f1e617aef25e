package com.faceunity.nama.data;

import com.faceunity.core.faceunity.FURenderKit;
import com.faceunity.core.model.facebeauty.FaceBeauty;

/**
 * Stand-in for the face renderer module's data factory. Face beauty is the only function here:
 * binding puts its settings into the render kit.
 */
public class FaceUnityDataFactory {
    private final FaceBeauty faceBeauty = new FaceBeauty();

    public FaceUnityDataFactory(int index) {
    }

    /** The other functions (makeup, stickers, body) have nothing to load here. */
    public void onFunctionSelected(int index) {
    }

    public void bindCurrentRenderer() {
        FURenderKit.getInstance().setFaceBeauty(faceBeauty);
    }
}
