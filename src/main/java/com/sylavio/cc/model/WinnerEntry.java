package com.sylavio.cc.model;

import org.json.JSONObject;

/**
 * One row of an activity's ranking: place, nickname, views, bonus views, and the "1" flags for
 * a winner, a cheater and the current user.
 */
public class WinnerEntry {
    public String order;
    public String nickname;
    public String viewCount;
    public int bonus;
    public String win;
    public String cheat;
    public String mine;

    /**
     * json must not be null. Missing texts are empty (nickname is measured); a missing bonus is 0.
     */
    public WinnerEntry(JSONObject json) {
        order = json.optString("order");
        nickname = json.optString("nickname");
        viewCount = json.optString("viewnum");
        bonus = json.optInt("bonus", 0);
        win = json.optString("win");
        cheat = json.optString("cheat");
        mine = json.optString("mine");
    }
}
