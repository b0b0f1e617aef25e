package com.evdarex.centralhub.services.resource;

import com.blankj.utilcode.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DyResources {

    /**
     * Created on the first getInstance call and kept afterwards, so the ABI check in the
     * constructor runs only once.
     */
    private static DyResources sInstance;
    /**
     * Holds all thirteen ANIMATION_ constants, in the order written in the constructor rather than
     * the order they are declared.
     */
    private final String[] animations;
    /**
     * Holds the three bundle paths below, in declaration order.
     */
    private final String[] fus;
    /**
     * Holds all four SOUND_ constants.
     */
    private final String[] sounds;

    /**
     * Full paths of the seven core agora libraries for the chosen ABI.
     */
    private final List<String> agoraLibs = new ArrayList<>();
    /**
     * Full paths of the eight agora extension libraries, in the order of the add calls, all under
     * the same version and ABI folder as agoraLibs.
     */
    private final List<String> agoraExtensionLibs = new ArrayList<>();

    /**
     * Built with File.separator, which is "/" on Android, so the result has the same form as the
     * plain-slash path of the third bundle.
     */
    private String BUNDLE_AI_FACE =
            "faceunity/assets/model" + File.separator + "ai_face_processor.bundle";
    private String BUNDLE_AI_HUMAN =
            "faceunity/assets/model" + File.separator + "ai_human_processor.bundle";
    private String BUNDLE_FACE_BEAUTIFICATION =
            "faceunity/assets/graphics/face_beautification.bundle";


    public static final String ANIMATION_MAIN_INVITATION_BTN =
            "animations/main_invatation_btn.svga";

    public static final String ANIMATION_ROOM_RIPPLE_MALE = "animations/room_svga_ripple_boy.svga";
    public static final String ANIMATION_ROOM_RIPPLE_FEMALE =
            "animations/room_svga_ripple_girl.svga";
    public static final String ANIMATION_ROOM_SEND_GIFT_BTN =
            "animations/room_svga_send_gift_btn.svga";
    public static final String ANIMATION_ROOM_LUCK_GIFT_LOTTERY_POND1 =
            "animations/room_svga_lucky_gift_lottery_pond1.svga";
    public static final String ANIMATION_ROOM_LUCK_GIFT_LOTTERY_POND2 =
            "animations/room_svga_lucky_gift_lottery_pond2.svga";
    public static final String ANIMATION_ROOM_LUCK_GIFT_LOTTERY_POND3 =
            "animations/room_svga_lucky_gift_lottery_pond3.svga";
    public static final String ANIMATION_ROOM_LUCK_GIFT_LOTTERY_POND4 =
            "animations/room_svga_lucky_gift_lottery_pond4.svga";
    public static final String ANIMATION_ROOM_LUCK_GIFT_LOTTERY_ITEM =
            "animations/room_svga_lucky_gift_lottery_item.svga";
    public static final String ANIMATION_ROOM_PK = "animations/room_svga_pk.svga";
    public static final String ANIMATION_ROOM_EGG0 = "animations/room_svga_egg0.svga";
    public static final String ANIMATION_ROOM_EGG1 = "animations/room_svga_egg1.svga";
    public static final String ANIMATION_ROOM_EGG2 = "animations/room_svga_egg2.svga";
    public static final String SOUND_ROOM_USER_ENTER = "sounds/room_user_enter.mp3";
    public static final String SOUND_HEARTBEAT = "sounds/heartbeat.mp3";
    public static final String SOUND_OPEN_PACKET = "sounds/open_packet.mp3";

    public static final String SOUND_CALL_MATCH_BG = "sounds/call_match_bg.wav";

    private DyResources() {
        animations = new String[]{
                ANIMATION_MAIN_INVITATION_BTN,
                ANIMATION_ROOM_EGG0,
                ANIMATION_ROOM_EGG1,
                ANIMATION_ROOM_EGG2,
                ANIMATION_ROOM_LUCK_GIFT_LOTTERY_ITEM,
                ANIMATION_ROOM_LUCK_GIFT_LOTTERY_POND1,
                ANIMATION_ROOM_LUCK_GIFT_LOTTERY_POND2,
                ANIMATION_ROOM_LUCK_GIFT_LOTTERY_POND3,
                ANIMATION_ROOM_LUCK_GIFT_LOTTERY_POND4,
                ANIMATION_ROOM_PK,
                ANIMATION_ROOM_RIPPLE_MALE,
                ANIMATION_ROOM_RIPPLE_FEMALE,
                ANIMATION_ROOM_SEND_GIFT_BTN,
        };

        fus = new String[]{
                BUNDLE_AI_FACE,
                BUNDLE_AI_HUMAN,
                BUNDLE_FACE_BEAUTIFICATION,
        };

        sounds = new String[]{
                SOUND_ROOM_USER_ENTER,
                SOUND_CALL_MATCH_BG,
                SOUND_HEARTBEAT,
                SOUND_OPEN_PACKET,
        };

        // DeviceUtils.getABIs returns the ABIs the device supports, and wrapping them as a list
        // allows the contains check.
        List<String> abis = Arrays.asList(DeviceUtils.getABIs());
        // Prefers the 64-bit ARM folder. Any device without arm64-v8a in its list falls back to
        // armeabi-v7a, for example: [arm64-v8a, armeabi-v7a] gives arm64-v8a, and [armeabi-v7a,
        // armeabi] gives armeabi-v7a.
        String targetAbi = "arm64-v8a";
        if (!abis.contains(targetAbi)) {
            targetAbi = "armeabi-v7a";
        }
        // Version folder shared by all fifteen library paths. Changing it changes every path at
        // once.
        final String agoraVersion = "4.3.2";
        // The set drops duplicate names, but it iterates in no set order, so agoraLibs does not
        // keep the order of these add calls, and callers must not rely on position.
        HashSet<String> libs = new HashSet<>();
        libs.add("libagora-rtc-sdk.so");
        libs.add("libagora-ffmpeg.so");
        libs.add("libaosl.so");
        libs.add("libvideo_dec.so");
        libs.add("libvideo_enc.so");
        libs.add("libagora-soundtouch.so");
        libs.add("libagora-fdkaac.so");
        agoraLibs.clear();
        for (String lib : libs) {
            // On a 64-bit device, libaosl.so becomes "libs/agora/4.3.2/arm64-v8a/libaosl.so".
            agoraLibs.add("libs/agora/" + agoraVersion + "/" + targetAbi + "/" + lib);
        }
        agoraExtensionLibs.add(
                "libs/agora/" + agoraVersion + "/" + targetAbi + "/libagora_ai_noise_suppression_extension.so");
        agoraExtensionLibs.add("libs/agora/" + agoraVersion + "/" + targetAbi + "/libagora_spatial_audio_extension.so");
        agoraExtensionLibs.add("libs/agora/" + agoraVersion + "/" + targetAbi + "/libagora_face_detection_extension.so");
        agoraExtensionLibs.add(
                "libs/agora/" + agoraVersion + "/" + targetAbi + "/libagora_video_av1_decoder_extension.so");
        agoraExtensionLibs.add(
                "libs/agora/" + agoraVersion + "/" + targetAbi + "/libagora_video_av1_encoder_extension.so");
        agoraExtensionLibs.add(
                "libs/agora/" + agoraVersion + "/" + targetAbi + "/libagora_video_decoder_extension.so");
        agoraExtensionLibs.add(
                "libs/agora/" + agoraVersion + "/" + targetAbi + "/libagora_video_encoder_extension.so");
        agoraExtensionLibs.add(
                "libs/agora/" + agoraVersion + "/" + targetAbi + "/libagora_screen_capture_extension.so");
    }

    /**
     * Returns the shared instance, and builds it with all its lists on the first call.
     */
    public static DyResources getInstance() {
        if (sInstance == null) {
            sInstance = new DyResources();
        }
        return sInstance;
    }

    /**
     * Returns the list object held by this instance itself, so every caller gets the same list.
     */
    public List<String> getAgoraLibs() {
        return agoraLibs;
    }

    public List<String> getAgoraExtensionLibs() {
        return agoraExtensionLibs;
    }

    /**
     * Returns the array held by the instance, and every call gives the same array object.
     */
    public String[] getAnimations() {
        return animations;
    }


    public String[] getFus() {
        return fus;
    }

    public String[] getSounds() {
        return sounds;
    }
}
