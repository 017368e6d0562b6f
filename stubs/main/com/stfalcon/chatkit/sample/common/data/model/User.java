package com.stfalcon.chatkit.sample.common.data.model;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Stand-in for the ChatKit sample's user model (not served): the author of a chat message. The
 * chat shows authors by their id (MessageHolders' names), so only the id is kept.
 */
public class User implements IUser {
    private final String id;

    /**
     * No name, avatar or online flag is kept, unlike the sample's User.
     */
    public User(String id, String name, String avatar, boolean online) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
