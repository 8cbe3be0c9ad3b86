package com.sylavio.cc.eventbus;

/**
 * Integer codes shared by bus events. The first two are message types; the rest are event codes in
 * the 1011–1027 range.
 */
public interface Event {
        public final static int TYPE_NOTICATION = 1;//系统消息
        public final static int TYPE_SCROLLBANNER = 2;//推荐活动

        public final static int NOTIFICATION = 1011;
        public final static int SELECT_HOMECOUPON = 1021;
        public final static int SELECT_CabbagePrice = 1022;
        public final static int SELECT_WORTH = 1023;
        public final static int SELECT_MYPAGE = 1024;//mypage
        public final static int VALIDATEMENUS = 1025;//验证目录
        public final static int VALIDMYPAGES = 1026;//验证mypage
        public final static int SELECT_REBATE = 1027;//rebate selected
}
