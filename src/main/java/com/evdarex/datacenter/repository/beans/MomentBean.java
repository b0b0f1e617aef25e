/*
 * Holds one moment with its id, owner, text, time, two counts and a like flag.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A moment: its owner, text, time (ms), likes and comments, and whether the self user likes it.
 */
public class MomentBean {
    /**
     * Only likeNum, commentNum and like have setters. These first four fields have no setter or
     * constructor here, so code using this class's methods can read them but not change them.
     */
    private long momentId;
    private TUser user;
    private String content;
    private long createTime;
    private int likeNum;
    private int commentNum;
    private boolean like;

    public long getMomentId() {
        return momentId;
    }

    public TUser getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * No lower bound, so a count set below zero is stored as is.
     */
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
