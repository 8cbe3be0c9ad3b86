// Stand-in for the MagicWindow deep-link router. There is no link service to resolve short links
// here: a link is routed to the route registered under its host or one of its path segments, with
// its query parameters, and any other link to the default route. No deferred link is ever waiting.
package com.zxinsight;

import android.content.Context;
import android.net.Uri;

import com.zxinsight.mlink.MLinkCallback;

import java.util.HashMap;
import java.util.Map;

public class MLink {
    private static MLink instance;
    private final Context context;
    private final Map<String, MLinkCallback> routes = new HashMap<>();
    private MLinkCallback defaultRoute;

    private MLink(Context context) {
        this.context = context;
    }

    public static synchronized MLink getInstance(Context context) {
        if (instance == null) {
            instance = new MLink(context.getApplicationContext());
        }
        return instance;
    }

    public void registerDefault(MLinkCallback callback) {
        defaultRoute = callback;
    }

    public void register(String key, MLinkCallback callback) {
        routes.put(key, callback);
    }

    public void router(Uri uri) {
        MLinkCallback route = routes.get(uri.getHost());
        for (String segment : uri.getPathSegments()) {
            if (route == null) {
                route = routes.get(segment);
            }
        }
        if (route == null) {
            route = defaultRoute;
        }
        if (route != null) {
            Map<String, String> params = new HashMap<>();
            if (uri.isHierarchical()) {
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
            }
            route.execute(params, uri, context);
        }
    }

    /** Checks for a link left waiting from an app-store install: there is none here. */
    public void checkYYB() {
    }
}
