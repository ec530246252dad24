/*
 * Holds a user node's uid, display name, picture address and online flag, all read through
 * getters.
 */
package com.dorvovex.SoudiSocial.Peoples;

/**
 * A Users/<id> node of the database.
 */
public class AllPeople_GetSet {
    String uid, Username, Picture;
    boolean online;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return Username;
    }

    public String getPicture() {
        return Picture;
    }

    public boolean getOnline() {
        return online;
    }
}
