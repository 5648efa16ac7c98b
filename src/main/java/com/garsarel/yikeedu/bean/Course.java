/*
 * Plain data holder for one course: id, title, teacher details, cover path, collection state, time
 * added, HTML intro, click count and a play flag.
 */
package com.garsarel.yikeedu.bean;

public class Course {

    /**
     * Every String field starts as "", so a Course that was created and never filled returns empty
     * strings, not null. The two ints start at 0 and isLook starts at false.
     */
    private String id = "";
    // 封面, relative path under education_resources/
    private String coverPath = "";
    // 1 = collected, 0 = not
    private int subscribe;
    private String titles = "";
    private String teacherId = "";
    private String teacherName = "";
    private String teacherPhoto = "";
    // yyyy-MM-dd HH:mm:ss
    private String addTime = "";
    // HTML
    private String intro = "";
    private int clicknum;
    // whether the user may play the course
    private boolean isLook;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getSubscribe() {
        return subscribe;
    }

    /**
     * The raw int is stored as given; nothing here limits it to 0 or 1.
     */
    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public String getTitles() {
        return titles;
    }

    public void setTitles(String titles) {
        this.titles = titles;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getClicknum() {
        return clicknum;
    }

    /**
     * Any int is stored, with no range check.
     */
    public void setClicknum(int clicknum) {
        this.clicknum = clicknum;
    }

    /**
     * Named getIsLook rather than isLook, in the same style as getIsRead and getIsAutoLogin in the
     * other beans.
     */
    public boolean getIsLook() {
        return isLook;
    }

    public void setIsLook(boolean isLook) {
        this.isLook = isLook;
    }

}
