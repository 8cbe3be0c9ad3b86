/*
 * Turns stored text into lists of strings, either from the database cache through CacheStore or
 * from a preferences value parsed as a JSON array. Both methods return an empty list when nothing
 * is stored under the key.
 */
package com.sylavio.cc.api.cache;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.api.ConfigValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CacheLists {

    public static List<String> loadCachedStringList(String key) {
        // The age limit is 60*60*10*1000 = 36,000,000 ms, ten hours; the returned Cache's expired
        // flag is not read here, so content past that age is still returned.
        Cache cache = CacheStore
                .loadCache(MyApp.getContext(), key, 60 * 60 * 10 * 1000);

        JSONArray jsonArray = null;
        if (cache != null) {
            try {
                jsonArray = new JSONArray(cache.getContent());
            } catch (Exception e) {
                jsonArray = null;
            }
        }

        List<String> list = new ArrayList<String>();

        for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }

    public static List<String> loadConfigStringList(String key) {
        String notice = ConfigValues.getPrefs().getString(key, null);

        List<String> list = null;
        if (notice == null) {
            list = new ArrayList<String>();
        } else {
            list = JSON.parseArray(notice, String.class);
        }
        return list;
    }

}
