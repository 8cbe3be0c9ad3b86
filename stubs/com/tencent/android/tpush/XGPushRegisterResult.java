// Stand-in for the XG push SDK's XGPushRegisterResult. There is no push service here, so no
// registration ever happens and this result is never made; it exists as the callback's type.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
