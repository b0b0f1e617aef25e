package com.faceunity.core.faceunity;

/**
 * Stand-in for the face renderer's tracking kit (native only). It tracks no faces: every
 * confidence score is 0.
 */
public class FUAIKit {
    private static final FUAIKit INSTANCE = new FUAIKit();

    public static FUAIKit getInstance() {
        return INSTANCE;
    }

    public float getFaceProcessorGetConfidenceScore(int faceId) {
        return 0f;
    }
}
