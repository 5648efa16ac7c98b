/*
 * Holds one teacher's id, name, photo and intro as strings. Each starts as "", so an object that
 * was never filled returns empty text rather than null.
 */
package com.garsarel.yikeedu.bean;

/**
 * Filled by Gson from the teacher JSON, so field names equal the JSON keys.
 */
public class Teachers {

    private String id = "";
    private String name = "";
    private String photo = "";
    private String intro = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

}
