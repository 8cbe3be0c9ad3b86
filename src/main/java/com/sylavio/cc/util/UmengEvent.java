/*
 * Holds the string ids of custom analytics events as constants, grouped loosely by screen. Ids
 * ending in an underscore are of the kind the HOTBRAND comment calls a prefix; the others are
 * complete ids. As interface fields, all of them are implicitly public, static and final. As
 * compile-time String constants, their values are copied into the classes that use them, so a
 * changed value takes effect only after those classes are recompiled.
 */
package com.sylavio.cc.util;

/**
 * 友盟自定义事件接口
 */
public interface UmengEvent {


    /**
     * Four tab ids share the same leading digits, while EVENT_REBATETAB is a bare word, so a
     * filter on that shared leading text would miss it.
     */
    public static final String EVENT_COUPONTAB = "26tab_homepage";//应惠团tab
    public static final String EVENT_DAILYLIFETAB = "26tab_dayli";//生活券tab
    public static final String EVENT_SUPERLIFETAB = "26tab_coupon";//优惠券tab
    public static final String EVENT_MYTAB = "26tab_my";//我的tab
    public static final String EVENT_REBATETAB = "rebate";

    public static final String EVENT_CATEGORY = "26event_category";//类别按钮
    public static final String EVENT_CATEGORYTYPEINVITE = "26event_categorytypeinvite";//箭头类型的类别按钮
    /**
     * The banner and selector ids here end with an underscore and so are prefixes; SEARCHBUTTON is
     * a complete id.
     */
    public static final String BANNER = "26banner_";//广告条
    public static final String SEARCHBUTTON = "26searchbutton";//搜索
    public static final String DLSTYPE = "26b_dlstype_";//乐购selector
    public static final String DLSBRAND = "26b_dlbrand_";//乐购selector
    public static final String DLSBUINESS = "26b_dlbuiness_";//乐购selector
    public static final String TOPBUTTONDL = "26b_topbuttondl_";//乐购顶部

    public static final String DAYLISEARCH = "26b_dlsearch";//乐购内搜索
    public static final String DAYLISEARCH2 = "26b_dlsearch2";

    public static final String DYMIC = "26d_dymic_";//动态
    public static final String DYMICGRID = "26d_dymicgrid_";//乐购内广播

    public static final String CP_SEARCH = "26d_cpsearch_";//返利搜索（生活圈动态）
    public static final String B_MYCOUPON = "26b_mycoupon";//我的返利左上角点击
    public static final String B_MYCOUPONEDITOR = "26b_mycouponeditor";//编辑我的优惠券

    public static final String COUPONRECOM = "26couponrecom_";//优惠券列表头部的推荐
    public static final String COUPONRECOM_TAB = "26couponrecom_tab_";//优惠券列表头部的推荐tab

    public static final String CM_INDEX = "26cm_index_";//点击排行

    /**
     * Three ids, one per slot named in each value, so left, centre and right are counted apart
     * even though they share one comment.
     */
    public static final String RECOMMAND1 = "26c_recommand_left";//排行第一推荐1/2/3
    public static final String RECOMMAND2 = "26c_recommand_center";//排行第一推荐1/2/3
    public static final String RECOMMAND3 = "26c_recommand_right";//排行第一推荐1/2/3


    public static final String HOTBRAND = "26hotbrand_";//广告位点击前缀
    public static final String MESSAGE = "26b_message";//我的消息点击
    /**
     * MESSAGER differs from MESSAGE by one letter and lacks the b_ part; they are separate events.
     */
    public static final String MESSAGER = "26message";//打开app后立刻收到推送的总数
    public static final String NOTIFICATIONCLICK = "26c_notificationclick";//消息点击量，接受，不接受
    public static final String NOTIFICATIONREMOVE = "26c_notification_remove";//消息清除掉的

    /**
     * One id per share target, so each channel is counted on its own.
     */
    public static final String SHARE_QQ = "26share_qq";//分享QQ数
    public static final String SHARE_WX = "26share_wx";//分享微信数
    public static final String SHARE_ZONE = "26share_zone";//分享空间数
    public static final String SHARE_CIRCLE = "26share_circle";//分享朋友圈数
    public static final String SHARE_WB = "26share_wb";//分享微博数

    public static final String REG_MOBILE = "26reg_mobile";//用户手机号注册
    public static final String BIND_MOBILE = "26bind_mobile";//用户微信登录后绑定手机号

    public static final String SIGN_CLICK = "26sign";//点击签到次数

    public static final String SIGNBTN_CLICK = "26sign_btn";//点击签到界面“邀请”个数


    /**
     * Many ids from here use a different leading number. That number is part of the id and must be
     * kept exactly when a new id copies the pattern.
     */
    public static final String CAB_BANNER = "29cab_banner_";//白菜广告点击

    public static final String CAB_CATEGORY = "29cab_category_";//白菜一级入口点击

    public static final String CAB_AD1 = "29cab_ad1";//白菜中间位置点击


    public static final String CAB_AD4 = "29cab_ad4_";//白菜右侧专题点击

    public static final String RESULT_S_TAB = "29result_s_tab_";//搜索结果单页分类点击

    public static final String RESULT_S_SEARCH = "29result_s_search";//搜索框点击搜索

    public static final String HAITAO_ORDERT = "29haitao_orders";//好海淘订单情况

    public static final String TBCARTS = "29tb_carts";//淘宝购物车的订单情况

    /**
     * TBORDERS ends in an underscore while its neighbours TBCARTS and HAITAO_ORDERT do not, so it
     * is a prefix and they are complete ids.
     */
    public static final String TBORDERS = "30tb_orders_";//淘宝最近3个月的订单情况

    /**
     * Three numbered complete ids rather than one prefix, unlike the CAB_BANNER style of entry.
     */
    public static final String CABBAGE_AD_1 = "26cabbage_ad_1";//白菜预约1

    public static final String CABBAGE_AD_2 = "26cabbage_ad_2";//白菜预约2

    public static final String CABBAGE_AD_3 = "26cabbage_ad_3";//白菜预约3

    public static final String CABBAGE_TAB = "29cabbage_hometab_";//白菜页面点击的导航tab


    //好券榜单
    public static final String WORTHBUY_TAB = "28worth_buy_hometab_";//好券榜单

    public static final String WORTH_SELLER_1 = "29worth_seller_1";//好货售罄1

    public static final String WORTH_SELLER_2 = "29worth_seller_2";//好货售罄2

    public static final String WORTH_SELLER_3 = "29worth_seller_3";//好货售罄3

    public static final String BUY_SEARCH_TAB = "29d_cp_buy_search_";//发现榜导航右侧点击搜索

    public static final String MW_BANNER = "29_mw_banner";//秒王广告点击情况


    public static final String PACKET_OPEN = "27packet_open";//打开红包

    public static final String PACKET_CLOSE = "27packet_close";//关闭红包


    public static final String FREE_HELP = "26free_help";//我要免费帮助

    public static final String FREE_SHARE_WX = "26free_share_wx";//免费帮同享微信 Share

    public static final String FREE_SHARE_CIRCLE = "26free_share_circle";//免费帮助朋友圈 Share


    public static final String WEIPAN = "35weipan";//点击微盘


    public static final String TEST_EMULATOR = "26test_emulator";//游戏助手

    //调整百川链接打开方式统计
    public static final String TEST_BAICHUAN = "test_baichuan_initfail"; //百川打不开次数
    /**
     * Kept separate from TEST_BAICHUAN so the two failure counts stay apart; neither value has a
     * leading number.
     */
    public static final String TEST_BAICHUAN_NOUGAT = "test_baichuan7_initfail"; //百川打不开次数

    public static final String GETEXTERNALCACHEDIRNUM = "26getExternalCacheDirNum";//外部SD卡内存不足次数

    public static final String GETEXTERNALCACHEDIRFAIL = "26getExternalCacheDirFail";//外部SD卡内存不足


    public static final String REBATE_INCARNATE = "33rebate_incarnate";//我的返利转生

    public static final String I_REBATELIST_ALL = "i_rebatelist_all";//点击全部tab次数

    public static final String I_REBATELIST_ING = "i_rebatelist_ing";//点击冻结tab次数

    public static final String I_REBATELIST_ED = "i_rebatelist_ed";//点击付款tab 次数

    /**
     * The words here are joined by hyphens, not underscores as in the other I_REBATELIST ids, and
     * ids match only as exact strings.
     */
    public static final String I_REBATELIST_UN = "i-rebatelist-un";//点击失败tab 次数

    public static final String I_REBATELIST_CUSTOM = "i_rebatelist_custom";//自定义 次数

    public static final String I_CASH_CASHLIST = "i_cash_cashlist";//现金列表 次数

    public static final String I_CASH_WEIXIN = "i_cash_weixin";//微信提现 次数


    public static final String SFLASH_CLICK = "26sflash_click";//限时活动特卖

}
