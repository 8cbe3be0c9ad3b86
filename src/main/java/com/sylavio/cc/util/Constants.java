package com.sylavio.cc.util;

/**
 * 常量类
 */
public class Constants {

    /*缓存用户引导的key*/
    public static String guide106Key = "user_106_guide";
    public static String guide124Key = "user_124_guide";
    public static String mwStorageKey = "mw_stoarge_key";

    /**
     * Holds a string set of "versionCode::versionName" entries, written by
     * PackageUtils.getVersionHistory.
     */
    public static String versionHistoryKey = "version_history135_key";//历史版本记录

    public static String guide144Key = "guide144_key";

    public static String rebateDialogKey = "rebate_dialog_key";//返利消息提醒

    /**
     * The "reviewed" flag LoadingActivity stores from the start-up config: the main screen checks
     * for updates only once it is true.
     */
    public static final String UPDATE_CHECK_ENABLED = "reviewed";


    public interface COMMONKEY {
        public static String APP_KEY_ACTIVITYID = "activity_id";
    }

    /**
     * Request codes must stay unique within this set so returned results can be told apart; the
     * numbers do not follow the name order.
     */
    public interface ACTIVITYOPENREQUESTCODE {
        int OPENINSTALL = 9011;
        int OPENUNINSTALL = 9012;
        int LOGINCODE = 9881;
        int LOGINCODE2 = 9882;
        int LOGINCODE3 = 9884;
        int LOGINCODE5 = 9885;
        int LOGINCODE6 = 9890;
        int LOGINCODE7 = 9886;
        int OPENLOCALAPP = 9883;
        int REQUESTCODE_OPENDETAIL = 998;
        int WITHDRAWALS = 768;
        int BINDPHONEAC = 9099;
    }

    public static final String UNSET_KEY = null;
}
