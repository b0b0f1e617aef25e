/*
 * Holds the live state of one call room as a plain mutable bean: the call id and type, the other
 * user, the self user's role, the room state, five UI flags and the time the count starts from.
 * Every field has a getter and setter that store the value as given, so screens can read and
 * update the same instance as the call goes on.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * The call room (voice or video) the self user is in: the call, the other user, the self user's role (0 the paying side) and the room state.
 */
public class MoLiaoCallVideoRoomDetailBean {
    private long callId;
    /**
     * 1 voice, 2 video.
     */
    private int type;
    /**
     * Stores the other user's TUser database entity by reference, so changes made to that object
     * are seen through this bean.
     */
    private TUser user;
    private int role;
    /**
     * Role and state are plain ints; the bean keeps any value and does not tie one to the other.
     */
    private int state;
    /**
     * All five boolean flags start false on a new bean, so each has to be set explicitly when its
     * condition becomes true.
     */
    private boolean isQuietOn;
    private boolean isLocalVideoFull;
    private boolean isRemoteVideoHidden;
    private boolean isOtherJoined;
    private boolean isRemoteVideoDecoded;
    /**
     * Stays 0 until set; the bean fixes no clock or unit, so code that derives an elapsed time
     * (now minus this value) must use the same clock that set it.
     */
    private long countStartTime;

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean getIsQuietOn() {
        return isQuietOn;
    }

    public void setIsQuietOn(boolean isQuietOn) {
        this.isQuietOn = isQuietOn;
    }

    public boolean getIsLocalVideoFull() {
        return isLocalVideoFull;
    }

    public void setIsLocalVideoFull(boolean isLocalVideoFull) {
        this.isLocalVideoFull = isLocalVideoFull;
    }

    public boolean getIsRemoteVideoHidden() {
        return isRemoteVideoHidden;
    }

    public void setIsRemoteVideoHidden(boolean isRemoteVideoHidden) {
        this.isRemoteVideoHidden = isRemoteVideoHidden;
    }

    public boolean getIsOtherJoined() {
        return isOtherJoined;
    }

    public void setIsOtherJoined(boolean isOtherJoined) {
        this.isOtherJoined = isOtherJoined;
    }

    public boolean getIsRemoteVideoDecoded() {
        return isRemoteVideoDecoded;
    }

    public void setIsRemoteVideoDecoded(boolean isRemoteVideoDecoded) {
        this.isRemoteVideoDecoded = isRemoteVideoDecoded;
    }

    public long getCountStartTime() {
        return countStartTime;
    }

    public void setCountStartTime(long countStartTime) {
        this.countStartTime = countStartTime;
    }
}
