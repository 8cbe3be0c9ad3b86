// Stand-in for the MagicWindow deep-link route: run with the link's parameters.
package com.zxinsight.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {
    void execute(Map paramMap, Uri originalUri, Context context);
}
