package com.evdarex.datacenter.utils;

/**
 * Converts between the app's user/group ids and the ids of the IM service: an IM user or group id
 * is the decimal id, a conversation id is "c2c_" or "group_" followed by the IM id.
 */
public class IDConverterUtil {
    private static final String CONVERSATION_C2C_PREFIX = "c2c_";
    private static final String CONVERSATION_GROUP_PREFIX = "group_";

    public static String getIMIdByUserId(long userId) {
        return String.valueOf(userId);
    }

    public static long getUserIdByIMId(String imId) {
        return Long.parseLong(imId);
    }

    public static String getIMIdByGroupId(long groupId) {
        return String.valueOf(groupId);
    }

    public static long getGroupIdByIMId(String imId) {
        return Long.parseLong(imId);
    }

    public static String getIMConversationIdByUserIMId(String userIMId) {
        return CONVERSATION_C2C_PREFIX + userIMId;
    }

    public static String getIMConversationIdByGroupIMId(String groupIMId) {
        return CONVERSATION_GROUP_PREFIX + groupIMId;
    }

    public static String getIMConversationIdByUserId(long userId) {
        return getIMConversationIdByUserIMId(getIMIdByUserId(userId));
    }

    public static String getIMConversationIdByGroupId(long groupId) {
        return getIMConversationIdByGroupIMId(getIMIdByGroupId(groupId));
    }
}
