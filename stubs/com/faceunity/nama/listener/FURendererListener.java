package com.faceunity.nama.listener;

import com.faceunity.core.enumeration.FUAIProcessorEnum;

/**
 * Stand-in for the face renderer module's listener: tracking status (number of faces tracked) and
 * frame rate.
 */
public interface FURendererListener {
    void onTrackStatusChanged(FUAIProcessorEnum type, int status);

    void onFpsChanged(double fps, double callTime);
}
