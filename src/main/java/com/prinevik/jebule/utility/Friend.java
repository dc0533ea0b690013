/*
 * A friend as shown in the friends list: name, icon URL and server object id, Serializable so it
 * can be passed to another screen.
 */
package com.prinevik.jebule.utility;

import java.io.Serializable;

/**
 * A friend as the friends list shows it and hands it to FriendHealthActivity.
 */
public class Friend implements Serializable {
    private String name;
    private String iconUrl;
    private String objectid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getObjectId() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    @Override
    public String toString() {
        // Lists all three fields, with null ones printed as null.
        return "Friend{name=" + name + ", iconUrl=" + iconUrl + ", objectid=" + objectid + "}";
    }
}
