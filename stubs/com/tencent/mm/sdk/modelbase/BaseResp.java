// Stand-in for the WeChat SDK's BaseResp: a response WeChat returns to the app. Here it is plain
// data that can be written to a Bundle (toBundle) and read back (fromBundle), which is how a
// response travels inside the Intent that IWXAPI.handleIntent reads.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public static final String KEY_TYPE = "wxapi_resp_type";
    private static final String KEY_ERR_CODE = "wxapi_resp_errcode";
    private static final String KEY_ERR_STR = "wxapi_resp_errstr";
    private static final String KEY_TRANSACTION = "wxapi_resp_transaction";

    public int errCode;
    public String errStr;
    public String transaction;

    /** The kind of request this response answers. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
