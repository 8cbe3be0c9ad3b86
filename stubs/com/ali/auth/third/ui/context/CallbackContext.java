// Stand-in for the Alibaba account SDK's activity-result hook. The stand-in login opens no screen,
// so no result is ever its own: every result is left to the app.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
