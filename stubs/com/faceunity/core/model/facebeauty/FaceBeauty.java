package com.faceunity.core.model.facebeauty;

/**
 * Stand-in for the face renderer's beauty settings: kept, not applied to any frame.
 */
public class FaceBeauty {
    private int blurType;
    private boolean enableBlurUseMask;

    public int getBlurType() {
        return blurType;
    }

    public void setBlurType(int blurType) {
        this.blurType = blurType;
    }

    public void setEnableBlurUseMask(boolean enableBlurUseMask) {
        this.enableBlurUseMask = enableBlurUseMask;
    }
}
