/*
 * Holds the signed-in user's profile, session and login settings. LoginActivity fills the login
 * fields, the cookie string, sid, userType and four userInfo fields, then saves the whole object
 * through SPUtils. UpdatePwdActivity reads it back, changes only loginPwd and saves it again.
 * LoginActivity's onCreate reads isAutoLogin to decide whether to skip the form.
 */
package com.garsarel.yikeedu.bean;

/**
 * The signed-in user, stored by SPUtils as JSON. Strings start as "" so an empty user is safe to read.
 */
public class Users {

    /**
     * Filled at login from the "id" in userInfo, while loginNum separately keeps the account as
     * typed.
     */
    private String id = "";
    private String account = "";
    private String phone = "";
    // e.g. "12分"
    private String score = "";
    private String email = "";
    private String registTime = "";
    /**
     * realName and nickName are filled at login from the "name" and "nickName" in userInfo, and
     * are "" when the reply has them as null or not at all.
     */
    private String realName = "";
    private String nickName = "";
    // 1 = 男, else 女
    private int sex;
    /**
     * Starts at 0, so 0 is also what an unset age reads as.
     */
    private int age;
    private String address = "";
    private String intro = "";
    // relative path under education_resources/
    private String photo = "";
    // role name (教师 / 学生 / 社会)
    private String userType = "";
    // "JSESSIONID=..;education_loginUser=.."
    private String cookies = "";
    /**
     * Filled at login from the reply's "sid", and "" when the reply has it as null or not at all.
     */
    private String sid = "";
    // account typed at login
    private String loginNum = "";
    /**
     * Set from the form at login and replaced after a successful password change, kept exactly as
     * typed with no trimming.
     */
    private String loginPwd = "";
    /**
     * The device's ANDROID_ID at login, or "" when that lookup returned null.
     */
    private String channelID = "";
    /**
     * Copied from the login checkbox. When the saved value is true, LoginActivity.onCreate opens
     * IndexActivity without showing the form. It defaults to false, so a user object that was
     * never set up does not auto-login.
     */
    private boolean isAutoLogin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getLoginNum() {
        return loginNum;
    }

    public void setLoginNum(String loginNum) {
        this.loginNum = loginNum;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public boolean getIsAutoLogin() {
        return isAutoLogin;
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

}
