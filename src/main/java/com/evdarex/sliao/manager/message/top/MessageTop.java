/*
 * Immutable value holding the user, the content text and an Integer type for one top-of-screen
 * message.
 */
package com.evdarex.sliao.manager.message.top;

import com.evdarex.datacenter.db.entity.TUser;

public class MessageTop
{
    private final TUser user;
    private final CharSequence content;
    private final Integer type;

    /**
     * Uses type 0 when no type is given.
     */
    public MessageTop(TUser user, CharSequence content)
    {
        this.user = user;
        this.content = content;
        this.type = 0;
    }

    public MessageTop(TUser user, CharSequence content, Integer type) {
        this.user = user;
        this.content = content;
        this.type = type;
    }

    public TUser getUser()
    {
        return user;
    }

    public CharSequence getContent()
    {
        return content;
    }

    public Integer getType() {
        return type;
    }
}
