/*
 * Data holder for one question on a course: text, title, author name and photo, creation time, and
 * counts of replies and views. Being Serializable lets it travel in an Intent or Bundle.
 */
package com.garsarel.yikeedu.bean;

import java.io.Serializable;

/**
 * A question on a course; passed in a Bundle as "course-ask".
 */
public class CourseChapterAsk implements Serializable {

    /**
     * Strings start as "" and the two counts at 0, so an object that was never filled reads as
     * empty rather than null.
     */
    private String id = "";
    private String content = "";
    // yyyy-MM-dd HH:mm:ss
    private String createTime = "";
    private String title = "";
    private String userName = "";
    private String userPhoto = "";
    /**
     * revertCount and viewCount are plain ints with no range check; their setters store whatever
     * they get.
     */
    private int revertCount;
    private int viewCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public int getRevertCount() {
        return revertCount;
    }

    public void setRevertCount(int revertCount) {
        this.revertCount = revertCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

}
