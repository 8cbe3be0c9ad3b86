package com.sylavio.cc.db.greendao;

/**
 * One recorded analysis event (token = event type, uid = item id,
 * nickname = module, avatar = extra, time = seconds).
 */
public class User {

    private String token;
    private String uid;
    private String nickname;
    private String avatar;
    private String time;

    public User() {
    }

    public User(String token, String uid, String nickname, String avatar, String time) {
        this.token = token;
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.time = time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
