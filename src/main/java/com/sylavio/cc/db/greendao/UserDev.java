package com.sylavio.cc.db.greendao;

/**
 * A signed-in account: token, user id, nickname, avatar URL and the epoch second it was saved.
 */
public class UserDev {

    private final String token;
    private final String uid;
    private final String nickname;
    private final String avatar;
    private final String time;

    public UserDev(String token, String uid, String nickname, String avatar, String time) {
        this.token = token;
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.time = time;
    }
}
