package io.agora.rtc2;

/**
 * Stand-in for the voice/video engine's event handler: the callbacks that RtcEngine reports, each a
 * no-op until overridden.
 */
public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    /** A remote user stopped (muted) or started sending audio. */
    public void onUserMuteAudio(int uid, boolean muted) {
    }

    /** A remote user stopped (muted) or started sending video. */
    public void onUserMuteVideo(int uid, boolean muted) {
    }

    /** This engine started or stopped receiving a remote user's audio. */
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    /** This engine started or stopped receiving a remote user's video. */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }
}
