package io.agora.rtc2;

/**
 * Stand-in for the voice/video engine's channel options: a null field leaves its switch as it is.
 */
public class ChannelMediaOptions {
    public Boolean publishMicrophoneTrack;
    public Boolean publishCameraTrack;
    public Boolean autoSubscribeAudio;
    public Boolean autoSubscribeVideo;
}
