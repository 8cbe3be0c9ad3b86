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

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTime() {
        return time;
    }

}
