/*
 * Holds one user as the API returns it; every field, including the online value, is kept as a
 * string.
 */
package com.dorvovex.SoudiSocial.Peoples;

/**
 * One user of the API's user list, as AllPeople and Available_People_F parse it.
 */
public class AllPeople_GetSet2 {
    /**
     * social_id can be set but has no getter here.
     */
    String id, social_id, first_name, last_name, profile_pic, gender, online;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSocial_id(String social_id) {
        this.social_id = social_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
