// Stand-in for the XG push SDK's XGPushShowedResult. There is no push service here, so no
// notification is shown by it and this result is never made; it exists as the callback's type.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
