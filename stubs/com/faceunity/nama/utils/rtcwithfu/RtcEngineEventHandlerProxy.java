package com.faceunity.nama.utils.rtcwithfu;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * Stand-in for the face renderer module's engine event handler proxy: an engine handler that the
 * app creates and hands no other handler to forward to.
 */
public class RtcEngineEventHandlerProxy extends IRtcEngineEventHandler {
}
