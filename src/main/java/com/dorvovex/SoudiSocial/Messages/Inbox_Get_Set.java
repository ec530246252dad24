package com.dorvovex.SoudiSocial.Messages;

/**
 * One conversation of Inbox/<user_id>: the contact's id, the last message and its timestamp, and
 * the contact's profile fields that ChatInbox copies in from Users/<rid>.
 */
public class Inbox_Get_Set {
    String rid, msg, timestamp, name, pic, number;
    boolean online;

    public String getRid() {
        return rid;
    }

    public String getMsg() {
        return msg;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
