/*
 * Holds one course category: its id and name, plus the isParent and isCheck flags; the strings
 * start as "" and the flags as false.
 */
package com.garsarel.yikeedu.bean;

public class CourseType {

    private String id = "";
    private String name = "";
    private boolean isParent;
    private boolean isCheck;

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

    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
