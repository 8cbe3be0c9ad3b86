package com.sylavio.cc.db.greendao;

/**
 * One recorded analysis event of a development build: the same record as {@link User}.
 */
public class UserDev extends User {

    public UserDev(String token, String uid, String nickname, String avatar, String time) {
        super(token, uid, nickname, avatar, time);
    }
}
