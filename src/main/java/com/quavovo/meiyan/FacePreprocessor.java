/*
 * Abstract capture preprocessor that holds an RtcEngine, which setEngine stores for subclasses.
 * Releasing the renderer, enabling it, skipping frames, waiting for face readiness and registering
 * face listeners are all left to subclasses.
 */
package com.quavovo.meiyan;

import io.agora.capture.framework.modules.processors.IPreprocessor;
import io.agora.rtc2.RtcEngine;

public abstract class FacePreprocessor implements IPreprocessor {
    protected RtcEngine engine;

    public void setEngine(RtcEngine engine) {
        this.engine = engine;
    }
    public abstract void releaseFURender();
    public abstract void skipFrame();
    public abstract void waitFaceReady();
    public abstract void setRenderEnable(boolean enable);
    public abstract void addFaceListener(FaceListener faceListener);
    public abstract void removeFaceListener(FaceListener faceListener);

}
