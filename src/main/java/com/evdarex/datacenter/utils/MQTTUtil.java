/*
 * Builds the MQTT topic descriptors for the user, heartbeat, public, system and voice-room
 * channels, and parses voice-room IDs back out of incoming topic strings. Every topic path starts
 * with the config's MQTT topic prefix and platform code, joined by "/", and goes into a
 * MQTTClient.TopicInfo together with "R" or "RW" and the value 1. Most builders return a Single
 * that zips the config with the local self info and subscribes on the io scheduler. The voice-room
 * builders and the ID parser instead read the local config synchronously. The parser matches
 * against regexes that are built on first use and cached in static fields.
 */
package com.evdarex.datacenter.utils;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.mqtt.MQTTClient;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

public class MQTTUtil {
    /**
     * Regex for a voice-room topic, built once from the local config by getVoiceRoomTopicRegex and
     * reused for the rest of the process; null means it has not been built yet.
     */
    private static String sVoiceRoomTopicRegex;
    /**
     * Same lazy cache as above, for the voice-room chat topic that ends in "/chat".
     */
    private static String sVoiceRoomChatTopicRegex;

    /**
     * 用户话题
     */
    public static Single<MQTTClient.TopicInfo> getUserTopic() {
        // The config and self-info Singles are zipped into an Object[2] so the map step can read
        // both. The config is at index 0 and the self info at index 1, and the casts below depend
        // on that order. If either source fails, the whole Single fails.
        return Single.zip(CommonRepository.getInstance().getApiConfigPreferLocal(), SelfRepository.getInstance().getSelfInfoPreferLocal(), (ConfigBean,SelfInfoInfo)->{
            return new Object[]{ConfigBean, SelfInfoInfo};
        }).subscribeOn(Schedulers.io())
                .map(o -> {
                    ConfigBean configBean = (ConfigBean) o[0];
                    SelfInfo.Info selfInfoInfo = (SelfInfo.Info) o[1];
                    // With prefix "A", platform code "B" and user ID 42, this gives "A/B/user/42",
                    // read with "R".
                    return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/user/"+selfInfoInfo.getUserId(), "R",1);
                });
    }

    /**
     * 用户上下线话题
     */
    public static Single<MQTTClient.TopicInfo> getUserOnlineTopic() {
        return Single.zip(CommonRepository.getInstance().getApiConfigPreferLocal(), SelfRepository.getInstance().getSelfInfoPreferLocal(), (ConfigBean,SelfInfoInfo)->{
            return new Object[]{ConfigBean, SelfInfoInfo};
        }).subscribeOn(Schedulers.io())
                .map(o -> {
                    ConfigBean configBean = (ConfigBean) o[0];
                    SelfInfo.Info selfInfoInfo = (SelfInfo.Info) o[1];
                    // Same path as the user topic with "/online" appended, for example
                    // "A/B/user/42/online".
                    return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/user/"+selfInfoInfo.getUserId()+"/online", "R",1);
                });
    }

    /**
     * 弹幕用户上下线话题
     */
    public static Single<MQTTClient.TopicInfo> getUserDanMuTopic() {
        return Single.zip(CommonRepository.getInstance().getApiConfigPreferLocal(), SelfRepository.getInstance().getSelfInfoPreferLocal(), (ConfigBean,SelfInfoInfo)->{
            return new Object[]{ConfigBean, SelfInfoInfo};
        }).subscribeOn(Schedulers.io())
                .map(o -> {
                    ConfigBean configBean = (ConfigBean) o[0];
                    // Only the config is read here, yet the Single still waits for the self info
                    // to emit, and it fails if that lookup fails.
                    return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/user/danmu/online", "R",1);
                });
    }

    /**
     * 用户心跳反馈话题
     */
    public static Single<MQTTClient.TopicInfo> getUserHeartbeatTopicInfo() {
        return Single.zip(CommonRepository.getInstance().getApiConfigPreferLocal(), SelfRepository.getInstance().getSelfInfoPreferLocal(), (ConfigBean,SelfInfoInfo)->{
            return new Object[]{ConfigBean, SelfInfoInfo};
        }).subscribeOn(Schedulers.io())
                .map(o -> {
                    ConfigBean configBean = (ConfigBean) o[0];
                    // This is the only zipped topic built with "RW" rather than "R"; the path
                    // carries no user ID, for example "A/B/heartbeat".
                    return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/heartbeat", "RW",1);
                });
    }

    /**
     * 用户订阅话题更新
     */
    public static Single<MQTTClient.TopicInfo> getUpdateTopic() {
        return Single.zip(CommonRepository.getInstance().getApiConfigPreferLocal(), SelfRepository.getInstance().getSelfInfoPreferLocal(), (ConfigBean,SelfInfoInfo)->{
            return new Object[]{ConfigBean, SelfInfoInfo};
        }).subscribeOn(Schedulers.io())
                .map(o -> {
                    ConfigBean configBean = (ConfigBean) o[0];
                    return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/user/update/online", "R",1);
                });
    }

    /**
     * 所有用户推送话题
     */
    public static Single<MQTTClient.TopicInfo> getPublicTopic() {
        return Single.zip(CommonRepository.getInstance().getApiConfigPreferLocal(), SelfRepository.getInstance().getSelfInfoPreferLocal(), (ConfigBean,SelfInfoInfo)->{
            return new Object[]{ConfigBean, SelfInfoInfo};
        }).subscribeOn(Schedulers.io())
                .map(o -> {
                    ConfigBean configBean = (ConfigBean) o[0];
                    return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/user/public", "R",1);
                });
    }

    /**
     * 用户心跳包话题
     */
    public static Single<MQTTClient.TopicInfo> getUserHeartbeatTopic() {
        return Single.zip(CommonRepository.getInstance().getApiConfigPreferLocal(), SelfRepository.getInstance().getSelfInfoPreferLocal(), (ConfigBean,SelfInfoInfo)->{
            return new Object[]{ConfigBean, SelfInfoInfo};
        }).subscribeOn(Schedulers.io())
                .map(o -> {
                    ConfigBean configBean = (ConfigBean) o[0];
                    SelfInfo.Info selfInfoInfo = (SelfInfo.Info) o[1];
                    // Per-user heartbeat path, for example "A/B/user/42/heartbeat", distinct from
                    // the shared "A/B/heartbeat" topic built above.
                    return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/user/"+selfInfoInfo.getUserId()+"/heartbeat", "R",1);
                });
    }

    /**
     * 系统消息话题
     */
    public static Single<MQTTClient.TopicInfo> getSystemTopic() {
        // Needs only the config, so there is no zip and no subscribeOn; the mapping runs on
        // whatever thread the config Single emits on.
        return CommonRepository.getInstance().getApiConfigPreferLocal().map(
                ConfigBean -> new MQTTClient.TopicInfo(ConfigBean.getMqttTopic()+"/"+ConfigBean.getPlatformCode()+"/system", "R",1));
    }

    /**
     * 语聊房消息话题
     *
     * @param voiceRoomId 语聊房间ID
     */
    public static MQTTClient.TopicInfo getVoiceRoomTopic(long voiceRoomId) {
        // Synchronous, unlike the Single-based builders: it reads the config already stored
        // locally, so the config must be available before this is called.
        ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
        return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/voiceroom/" + voiceRoomId, "R",1);
    }

    /**
     * 语聊房聊天室消息话题
     *
     * @param voiceRoomId 语聊房间ID
     */
    public static MQTTClient.TopicInfo getVoiceRoomChatTopic(long voiceRoomId) {
        ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
        // With prefix "A", code "B" and room 7, this gives "A/B/voiceroom/7/chat" with "RW".
        return new MQTTClient.TopicInfo(configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/voiceroom/" + voiceRoomId + "/chat", "RW",1);
    }

    /**
     * 从语聊房消息话题中获取语聊房ID
     *
     * @param topic 话题
     * @return 语聊房ID，不匹配时为-1
     */
    public static long getVoiceRoomIdFromVoiceRoomTopic(String topic) {
        // Pattern.matches must match the whole topic, and the room part must be digits only, so
        // "A/B/voiceroom/7x" matches neither pattern and yields -1. The plain room topic is tried
        // first, and its ID is everything after the last "/".
        if (Pattern.matches(getVoiceRoomTopicRegex(), topic)) {
            return Long.parseLong(topic.substring(topic.lastIndexOf("/") + 1));
        }else if(Pattern.matches(getVoiceRoomChatTopicRegex(), topic)){
            // For "A/B/voiceroom/123/chat", the start index is the position just past the last
            // "/voiceroom/" and the end index is the last "/", so the substring is "123". A digit
            // run too long for a long makes parseLong throw.
            return Long.parseLong(topic.substring(topic.lastIndexOf("/voiceroom/") + "/voiceroom/".length(), topic.lastIndexOf("/")));
        }else{
            // Any topic that is not a voice-room or voice-room chat topic, such as a user or
            // system topic, gives -1.
            return -1;
        }
    }

    /**
     * Lazily builds and caches the regex, so the config is read only on the first call and the
     * same string is returned afterwards.
     */
    private static String getVoiceRoomTopicRegex() {
        if (sVoiceRoomTopicRegex != null) {
            return sVoiceRoomTopicRegex;
        }
        ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
        // With prefix "A" and code "B", this becomes "^A/B/voiceroom/[0-9]+$". The prefix and code
        // are inserted as they are, so any regex characters they contain act as regex syntax.
        sVoiceRoomTopicRegex = "^"+configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/voiceroom/[0-9]+$";
        return sVoiceRoomTopicRegex;
    }

    private static String getVoiceRoomChatTopicRegex() {
        if (sVoiceRoomChatTopicRegex != null) {
            return sVoiceRoomChatTopicRegex;
        }
        ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
        sVoiceRoomChatTopicRegex = "^"+configBean.getMqttTopic()+"/"+configBean.getPlatformCode()+"/voiceroom/[0-9]+/chat$";
        return sVoiceRoomChatTopicRegex;
    }
}
