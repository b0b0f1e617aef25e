/*
 * Face detection callbacks; onNoFace is an optional no-op default.
 */
package com.quavovo.meiyan;

public interface FaceListener
{
    void onFaceDetected(FacePreprocessor preprocessor);

    default void onNoFace(FacePreprocessor preprocessor) {
    }
}
