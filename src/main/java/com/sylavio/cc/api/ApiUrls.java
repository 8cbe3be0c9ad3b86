/*
 * Plain string constants that ApiClient.url appends to the base. Several names share one path, so
 * changing a value affects only that name, and its twin must be edited too.
 */
package com.sylavio.cc.api;

/**
 * Server paths named by constant, relative to ApiClient's base URL.
 */
public class ApiUrls {
    /**
     * ACTIVITY_DETAIL and ACTIVITY_VIEW hold the same path, as do the pairs below for daily
     * topics, daily search and daily lists. Neither constant is defined from the other.
     */
    public static final String ACTIVITY_DETAIL = "activity/viewActivity";
    public static final String ACTIVITY_VIEW = "activity/viewActivity";
    public static final String ACTIVITY_PRODUCTS = "activity/getDailyTopicList";
    public static final String WORTH_BUYING_FIND = "activity/getDailyTopicList";
    public static final String BUY_SEARCH = "activity/dailySearch";
    public static final String SEARCH_PRODUCTS = "activity/dailySearch";
    public static final String SEARCH_COUPONS = "activity/search";
    public static final String DAYLI_DETAIL = "activity/dailyDetail";
    public static final String DAYLI_FAVOR = "activity/dailyZan";
    public static final String HOME_PAGE = "activity/discountDaily";
    public static final String CABBAGE = "daily/getlist";
    public static final String WORTH_BUY_CHANGE = "daily/getlist";
    public static final String HOT_KEYWORDS = "auth/dailyHotSearch";
    public static final String HOT_BRANDS = "auth/dailyHotBrand";
    public static final String HOT_SELLERS = "auth/dailyHotSeller";
    public static final String SIGN_IN = "my/sign";
    public static final String CREDIT_URL = "my/creditUrl";
    /**
     * WITHDRAW holds the same path as CREDIT_URL, not the my/withdrawWx path that
     * ApiClient.withdrawWx calls.
     */
    public static final String WITHDRAW = "my/creditUrl";
    public static final String INVITE_INFO = "my/invite";
    public static final String RANK_LIST = "activity/rankList";
    public static final String MONEY_DETAIL = "my/goldList";
}
