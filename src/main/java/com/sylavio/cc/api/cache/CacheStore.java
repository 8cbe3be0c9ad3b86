/*
 * Persists string bodies under a key in a greenDAO-backed SQLite database named cachesdb and reads
 * them back with an age check. saveCache updates the first row whose name matches the key, or
 * inserts a new row if none matches. loadCache returns that row as a Cache, marked expired once
 * its last time is old enough. Each call opens and closes its own database handle, and rows are
 * written with version 6, the only version loadCache accepts.
 */
package com.sylavio.cc.api.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.sylavio.cc.db.greendao.Cache2;
import com.sylavio.cc.db.greendao.CachesDao;
import com.sylavio.cc.db.greendao.DaoMaster;

import java.util.List;

public class CacheStore {

    private static SharedPreferences prefs = null;

    public static void saveCache( Context context, String cacheKey, String body) {
        // A null context and an empty or null body are dropped silently, so an existing entry is
        // never overwritten with nothing.
        if (!TextUtils.isEmpty(body) && context != null) {
            long now = System.currentTimeMillis();
            Cache2 cache2 = new Cache2(null, cacheKey, body, now, now, 6);

            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "cachesdb", null);
            SQLiteDatabase db = devOpenHelper.getWritableDatabase();
            CachesDao cacheDao = new DaoMaster(db).newDaoSession().getCachesDao();

            List<Cache2> caches = cacheDao.queryBuilder().where(CachesDao.Properties.Name.eq(cacheKey)).list();

            // A full database (SQLiteFullException) discards the write without error, and the
            // finally block closes the handle either way.
            try {
                if (caches != null && !caches.isEmpty()) {
                    // overwrite the stored entry with the new values
                    Cache2 existing = caches.get(0);
                    existing.setName(cache2.getName());
                    existing.setContent(cache2.getContent());
                    existing.setVersion(cache2.getVersion());
                    existing.setLasttime(cache2.getLasttime());
                    cacheDao.update(existing);
                } else {
                    cacheDao.insert(cache2);
                }
            } catch (SQLiteFullException ignored) {
            } finally {
                db.close();
            }
        }
    }

    public static Cache loadCache(Context context, String cacheKey, long expired) {
        if (context == null)
            return null;
        Cache cache = null;

        long time = 0;
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "cachesdb", null);
        SQLiteDatabase db = devOpenHelper.getReadableDatabase();
        CachesDao cacheDao = new DaoMaster(db).newDaoSession().getCachesDao();
        List<Cache2> caches = cacheDao.queryBuilder().where(CachesDao.Properties.Name.eq(cacheKey)).list();
        db.close();
        if (caches != null && !caches.isEmpty()) {
            Cache2 cache2 = caches.get(0);
            if (cache2.getVersion() == 6) {
                time = cache2.getLasttime();

                // An expired limit of 0 disables expiry. For example, with a last time of 1,000,
                // now at 36,001,000 and a limit of 36,000,000, the age is 36,000,000, which is >=
                // the limit, so the entry is expired. A limit of 0 would return the same entry as
                // fresh.
                if (System.currentTimeMillis() - time >= expired && expired != 0) {
                    cache = new Cache(cache2.getContent(), time, true);
                } else {
                    cache = new Cache(cache2.getContent(), time, false);
                }
            } else {
                cache = null;
            }
        } else {
            cache = null;
        }
        return cache;
    }

}
