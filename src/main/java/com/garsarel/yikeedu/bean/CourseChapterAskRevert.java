/*
 * Data holder for one reply to a course question, all strings: reply id, the replier's photo and
 * real name, the text and the reply time.
 */
package com.garsarel.yikeedu.bean;

/**
 * A reply to a course question.
 */
public class CourseChapterAskRevert {

    /**
     * Each field starts as "", so getters return empty text until set. This class is not
     * Serializable, so unlike the question class it cannot be passed as a Serializable extra.
     */
    private String id = "";
    private String photo = "";
    private String realName = "";
    private String content = "";
    private String replyTime = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

}
