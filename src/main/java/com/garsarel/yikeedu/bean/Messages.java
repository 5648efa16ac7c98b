/*
 * Data holder for one message. MesDetailActivity shows its userName, times and info, and marks it
 * read by id when isRead is 0. It is Serializable so it can ride in an Intent.
 */
package com.garsarel.yikeedu.bean;

import java.io.Serializable;

/**
 * A user message; passed as the "sys-message" extra.
 */
public class Messages implements Serializable {

    /**
     * Strings start as "" and isRead at 0, so an object that was never filled counts as unread.
     */
    private String id = "";
    private String times = "";
    private String userName = "";
    private String info = "";
    // WebConfig.Message_Type_Sys or "ask"
    private String type = "";
    // question id of an "ask" message
    private String askID = "";
    // 0 = unread
    private int isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAskID() {
        return askID;
    }

    public void setAskID(String askID) {
        this.askID = askID;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * Any int is stored. MesDetailActivity treats only 0 as unread, so 1, 2 or -1 all count as
     * read there.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

}
