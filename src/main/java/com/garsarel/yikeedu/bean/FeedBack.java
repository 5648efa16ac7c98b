/*
 * Data holder for one feedback entry: title and text, contact and account, the sending account and
 * photo, the reply text, the creation time and the adminAnswer flag. It is Serializable so it can
 * be passed as an Intent extra.
 */
package com.garsarel.yikeedu.bean;

import java.io.Serializable;

/**
 * A feedback entry; passed as the "feedBack" extra.
 */
public class FeedBack implements Serializable {

    /**
     * All nine String fields start as "", so a FeedBack that was never filled returns empty
     * strings. adminAnswer starts as false.
     */
    private String id = "";
    private String title = "";
    private String content = "";
    private String contact = "";
    private String account = "";
    private String fromAccount = "";
    private String photo = "";
    private String replyContent = "";
    private String createTime = "";
    private boolean adminAnswer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * This boolean getter uses the is- prefix, unlike getIsLook, getIsRead and getIsAutoLogin in
     * the other beans.
     */
    public boolean isAdminAnswer() {
        return adminAnswer;
    }

    public void setAdminAnswer(boolean adminAnswer) {
        this.adminAnswer = adminAnswer;
    }

}
