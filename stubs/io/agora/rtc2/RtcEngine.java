/*
 * Unlike the real engine, nothing here reaches the network service, so only engines created in
 * this process ever meet. The remote audio and video states go straight between STOPPED and
 * DECODING, without the STARTING, FROZEN and FAILED states that the real engine also reports.
 */
package io.agora.rtc2;

import android.content.Context;
import android.os.SystemClock;

import io.agora.base.VideoFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the voice/video engine (native only). No media flows: engines of this process that
 * join the same channel see each other join and leave, and the audio/video switches of each decide
 * what the others are told it sends and they receive. Callbacks arrive in order on one event
 * thread, as the engine's own thread delivers them.
 */
public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RtcEngine-events");
        thread.setDaemon(true);
        return thread;
    });
    private static final Random RANDOM = new Random();

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinTime;

    private boolean audioEnabled = true;
    private boolean videoEnabled;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean allRemoteAudioMuted;
    private boolean allRemoteVideoMuted;
    private final Set<Integer> mutedRemoteAudio = new HashSet<>();
    private final Set<Integer> mutedRemoteVideo = new HashSet<>();
    private boolean speakerphone;
    // What this engine has reported about each remote user in its channel, by uid.
    private final Map<Integer, Peer> peers = new HashMap<>();

    private static class Peer {
        boolean sendsAudio = true;
        boolean sendsVideo = true;
        boolean audioReceived;
        boolean videoReceived;
    }

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The context and appId are ignored, so this never fails. The real create starts the native
     * engine with them and throws when that fails.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        synchronized (CHANNELS) {
            RtcEngine engine = new RtcEngine(handler);
            ENGINES.add(engine);
            return engine;
        }
    }

    public static RtcEngine create(RtcEngineConfig config) {
        return create(config.mContext, config.mAppId, config.mEventHandler);
    }

    /** Every engine of the process leaves its channel and is released. */
    public static void destroy() {
        synchronized (CHANNELS) {
            for (RtcEngine engine : ENGINES) {
                engine.leaveChannel();
            }
            ENGINES.clear();
        }
    }

    /** uid 0 lets the engine pick a free one. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // The token and optionalInfo are ignored, so any token joins. In the real engine, a wrong
        // or expired token makes the join fail.
        synchronized (CHANNELS) {
            if (channel != null) {
                return Constants.ERR_JOIN_CHANNEL_REJECTED;
            }
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
            uid = optionalUid;
            while (uid == 0 || findMember(members, uid)) {
                uid = RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
            }
            channel = channelName;
            joinTime = SystemClock.elapsedRealtime();
            String joined = channelName;
            int joinedUid = uid;
            // The elapsed argument is always 0 here. The real engine passes the milliseconds from
            // the joinChannel call until the join succeeded.
            EVENTS.execute(() -> handler.onJoinChannelSuccess(joined, joinedUid, 0));
            members.add(this);
            report(members);
            return 0;
        }
    }

    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        synchronized (CHANNELS) {
            if (channel != null) {
                return Constants.ERR_JOIN_CHANNEL_REJECTED;
            }
            if (options.publishMicrophoneTrack != null) localAudioMuted = !options.publishMicrophoneTrack;
            if (options.publishCameraTrack != null) localVideoMuted = !options.publishCameraTrack;
            if (options.autoSubscribeAudio != null) allRemoteAudioMuted = !options.autoSubscribeAudio;
            if (options.autoSubscribeVideo != null) allRemoteVideoMuted = !options.autoSubscribeVideo;
            return joinChannel(token, channelId, null, uid);
        }
    }

    public int leaveChannel() {
        synchronized (CHANNELS) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            for (RtcEngine other : members) {
                other.removePeer(uid);
            }
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = elapsed() / 1000;
            channel = null;
            peers.clear();
            EVENTS.execute(() -> handler.onLeaveChannel(stats));
            return 0;
        }
    }

    public int enableAudio() {
        return change(() -> audioEnabled = true);
    }

    public int disableAudio() {
        return change(() -> audioEnabled = false);
    }

    public int enableVideo() {
        return change(() -> videoEnabled = true);
    }

    public int disableVideo() {
        return change(() -> videoEnabled = false);
    }

    public int enableLocalAudio(boolean enabled) {
        return change(() -> localAudioEnabled = enabled);
    }

    public int enableLocalVideo(boolean enabled) {
        return change(() -> localVideoEnabled = enabled);
    }

    public int muteLocalAudioStream(boolean muted) {
        return change(() -> localAudioMuted = muted);
    }

    public int muteLocalVideoStream(boolean muted) {
        return change(() -> localVideoMuted = muted);
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return change(() -> {
            if (muted) mutedRemoteAudio.add(uid);
            else mutedRemoteAudio.remove(uid);
        });
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return change(() -> {
            if (muted) mutedRemoteVideo.add(uid);
            else mutedRemoteVideo.remove(uid);
        });
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return change(() -> allRemoteAudioMuted = muted);
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return change(() -> allRemoteVideoMuted = muted);
    }

    /**
     * Only the flag is stored. The real engine also moves audio output between the speaker and the
     * earpiece.
     */
    public int setEnableSpeakerphone(boolean enabled) {
        return change(() -> speakerphone = enabled);
    }

    public boolean isSpeakerphoneEnabled() {
        synchronized (CHANNELS) {
            return speakerphone;
        }
    }

    /** There are no extensions to switch: accepted. */
    public int enableExtension(String provider, String extension, boolean enable) {
        // The real engine turns the named extension of that provider on or off.
        return 0;
    }

    /** No media leaves the process: the frame is accepted and dropped. */
    public boolean pushExternalVideoFrame(VideoFrame frame) {
        // The real engine encodes the frame and publishes it to the channel.
        return true;
    }

    private int change(Runnable change) {
        synchronized (CHANNELS) {
            change.run();
            if (channel != null) {
                report(CHANNELS.get(channel));
            }
            return 0;
        }
    }

    private static boolean findMember(List<RtcEngine> members, int uid) {
        for (RtcEngine member : members) {
            if (member.uid == uid) return true;
        }
        return false;
    }

    private static void report(List<RtcEngine> members) {
        for (RtcEngine receiver : members) {
            for (RtcEngine sender : members) {
                if (receiver != sender) receiver.see(sender);
            }
        }
    }

    private boolean sendsAudio() {
        return audioEnabled && localAudioEnabled && !localAudioMuted;
    }

    private boolean sendsVideo() {
        return videoEnabled && localVideoEnabled && !localVideoMuted;
    }

    /** Reports what changed about a remote user since it was last reported. */
    private void see(RtcEngine sender) {
        int remote = sender.uid;
        int elapsed = elapsed();
        Peer peer = peers.get(remote);
        boolean joined = peer == null;
        if (joined) {
            peer = new Peer();
            peers.put(remote, peer);
            EVENTS.execute(() -> handler.onUserJoined(remote, elapsed));
        }
        boolean sendsAudio = sender.sendsAudio();
        boolean audioSwitched = peer.sendsAudio != sendsAudio;
        if (audioSwitched) {
            peer.sendsAudio = sendsAudio;
            EVENTS.execute(() -> handler.onUserMuteAudio(remote, !sendsAudio));
        }
        boolean sendsVideo = sender.sendsVideo();
        boolean videoSwitched = peer.sendsVideo != sendsVideo;
        if (videoSwitched) {
            peer.sendsVideo = sendsVideo;
            EVENTS.execute(() -> handler.onUserMuteVideo(remote, !sendsVideo));
        }
        boolean audio = sendsAudio && audioEnabled && !allRemoteAudioMuted && !mutedRemoteAudio.contains(remote);
        if (peer.audioReceived != audio) {
            peer.audioReceived = audio;
            int state = audio ? Constants.REMOTE_AUDIO_STATE_DECODING : Constants.REMOTE_AUDIO_STATE_STOPPED;
            int reason = joined ? Constants.REMOTE_AUDIO_REASON_INTERNAL
                    : audioSwitched ? (audio ? Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED : Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED)
                    : (audio ? Constants.REMOTE_AUDIO_REASON_LOCAL_UNMUTED : Constants.REMOTE_AUDIO_REASON_LOCAL_MUTED);
            EVENTS.execute(() -> handler.onRemoteAudioStateChanged(remote, state, reason, elapsed));
        }
        boolean video = sendsVideo && videoEnabled && !allRemoteVideoMuted && !mutedRemoteVideo.contains(remote);
        if (peer.videoReceived != video) {
            peer.videoReceived = video;
            int state = video ? Constants.REMOTE_VIDEO_STATE_DECODING : Constants.REMOTE_VIDEO_STATE_STOPPED;
            int reason = joined ? Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL
                    : videoSwitched ? (video ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED)
                    : (video ? Constants.REMOTE_VIDEO_STATE_REASON_LOCAL_UNMUTED : Constants.REMOTE_VIDEO_STATE_REASON_LOCAL_MUTED);
            EVENTS.execute(() -> handler.onRemoteVideoStateChanged(remote, state, reason, elapsed));
        }
    }

    private void removePeer(int remote) {
        Peer peer = peers.remove(remote);
        int elapsed = elapsed();
        if (peer.audioReceived) {
            EVENTS.execute(() -> handler.onRemoteAudioStateChanged(remote, Constants.REMOTE_AUDIO_STATE_STOPPED,
                    Constants.REMOTE_AUDIO_REASON_REMOTE_OFFLINE, elapsed));
        }
        if (peer.videoReceived) {
            EVENTS.execute(() -> handler.onRemoteVideoStateChanged(remote, Constants.REMOTE_VIDEO_STATE_STOPPED,
                    Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE, elapsed));
        }
        EVENTS.execute(() -> handler.onUserOffline(remote, Constants.USER_OFFLINE_QUIT));
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }
}
