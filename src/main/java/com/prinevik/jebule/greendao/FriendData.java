/*
 * A plain holder for a friend kept on the phone: object id, name and head image path, each set and
 * read as is.
 */
package com.prinevik.jebule.greendao;

/**
 * A friend kept on this phone: the user's object id, name and head image path.
 */
public class FriendData {
    private String objectid;
    private String name;
    private String head;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
