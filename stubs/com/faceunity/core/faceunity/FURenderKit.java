package com.faceunity.core.faceunity;

import com.faceunity.core.model.facebeauty.FaceBeauty;

/**
 * Stand-in for the face renderer's render kit (native only): it holds the beauty settings that a
 * data factory binds, null until then.
 */
public class FURenderKit {
    private static final FURenderKit INSTANCE = new FURenderKit();

    private FaceBeauty faceBeauty;

    public static FURenderKit getInstance() {
        return INSTANCE;
    }

    public FaceBeauty getFaceBeauty() {
        return faceBeauty;
    }

    public void setFaceBeauty(FaceBeauty faceBeauty) {
        this.faceBeauty = faceBeauty;
    }
}
