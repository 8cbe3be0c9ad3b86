// Stand-in for the MagicWindow helper that opens a screen for a deep link: it starts the given
// activity with each link parameter as a string extra.
package com.zxinsight.mlink;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class MLinkIntentBuilder {

    public static void buildIntent(Map paramMap, Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (paramMap != null) {
            for (Object key : paramMap.keySet()) {
                Object value = paramMap.get(key);
                intent.putExtra(String.valueOf(key), value == null ? null : String.valueOf(value));
            }
        }
        context.startActivity(intent);
    }
}
