/*
 * Represents one conversation entry: the shared fields (id, time, brief text, unread count, mute
 * and pin flags, and the last message from the Tencent IM SDK), plus a part specific to a
 * one-to-one chat (C2CConversation) or a group chat (GroupConversation). The copy constructors
 * make a new outer object and new nested objects, so scalar edits on a copy leave the source
 * untouched. Object fields such as the message, user and group-name set stay shared between copy
 * and source.
 */
package com.evdarex.datacenter.repository.beans;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.db.entity.TUser;

import java.util.Set;

public class MoLiaoConversation {

    private String conversationId;
    private Long time;
    /**
     * Typed as CharSequence, so both plain strings and spanned text can be stored; the copy
     * constructor shares the same instance.
     */
    private CharSequence brief;
    private int unreadNum;
    private boolean isMute;
    private boolean isTop;
    private V2TIMMessage lastMessage;
    /**
     * Either part may be set, or neither. Nothing here stops both from being non-null at once.
     */
    private C2CConversation c2c;
    private GroupConversation group;

    public MoLiaoConversation() {
    }

    /**
     * A null argument throws NullPointerException. lastMessage and brief are copied by reference,
     * so changes to the message object show in both conversations.
     */
    public MoLiaoConversation(MoLiaoConversation conversation) {
        this.conversationId = conversation.getConversationId();
        this.time = conversation.getTime();
        this.brief = conversation.getBrief();
        this.unreadNum = conversation.getUnreadNum();
        this.isMute = conversation.isMute();
        this.isTop = conversation.isTop();
        this.lastMessage = conversation.getLastMessage();
        // A null part is kept as null because the nested copy constructors dereference their
        // argument and would throw on null.
        if (conversation.getC2c() == null) {
            this.c2c = null;
        } else {
            this.c2c = new C2CConversation(conversation.getC2c());
        }
        if (conversation.getGroup() == null) {
            this.group = null;
        } else {
            this.group = new GroupConversation(conversation.getGroup());
        }
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getTime() {
        return time;
    }

    public void setBrief(CharSequence brief) {
        this.brief = brief;
    }

    public CharSequence getBrief() {
        return brief;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setLastMessage(V2TIMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public void setC2c(C2CConversation c2c) {
        this.c2c = c2c;
    }

    public C2CConversation getC2c() {
        return c2c;
    }

    public void setGroup(GroupConversation group) {
        this.group = group;
    }

    public GroupConversation getGroup() {
        return group;
    }

    /**
     * One-to-one chat details: the other user, a location string, online flag, nullable intimacy
     * value and a set of group names.
     */
    public static class C2CConversation {
        private TUser user;
        private String location;
        private boolean isOnline;
        /**
         * Boxed Double, so null means unset; unboxing it while null throws NullPointerException.
         */
        private Double intimacy;
        private Set<String> groupName;

        public C2CConversation() {
        }

        public Set<String> getGroupName() {
            return groupName;
        }

        public void setGroupName(Set<String> groupName) {
            this.groupName = groupName;
        }

        /**
         * A shallow copy: user and the groupName set are the same objects as in the source, so
         * adding to the set through either copy is seen by both.
         */
        public C2CConversation(C2CConversation conversation) {
            this.user = conversation.getUser();
            this.location = conversation.getLocation();
            this.isOnline = conversation.isOnline();
            this.intimacy = conversation.getIntimacy();
            this.groupName = conversation.getGroupName();
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public TUser getUser() {
            return user;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLocation() {
            return location;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public Double getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(Double intimacy) {
            this.intimacy = intimacy;
        }

    }

    /**
     * Group chat details: id, name, avatar, level and a flag read through isAtMine.
     */
    public static class GroupConversation {
        private long groupId;
        private String name;
        private String avatar;
        private int level;
        private boolean isAtMine;

        public GroupConversation() {
        }

        /**
         * Every field is a primitive or an immutable String, so this copy shares no mutable state
         * with the source.
         */
        public GroupConversation(GroupConversation conversation) {
            this.groupId = conversation.getGroupId();
            this.name = conversation.getName();
            this.avatar = conversation.getAvatar();
            this.level = conversation.getLevel();
            this.isAtMine = conversation.isAtMine();
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public void setAtMine(boolean atMine) {
            isAtMine = atMine;
        }

        public boolean isAtMine() {
            return isAtMine;
        }

    }
}
