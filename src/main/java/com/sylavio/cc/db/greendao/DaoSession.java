/*
 * Gives access to the CachesDao for one database. The constructor clones CachesDao's shared config
 * from DaoMaster, gives the clone its own identity scope of the requested type, and registers the
 * DAO for Cache2.
 */
package com.sylavio.cc.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity for a database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cachesDaoConfig;

    private final CachesDao cachesDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same map.
        cachesDaoConfig = daoConfigMap.get(CachesDao.class).clone();
        cachesDaoConfig.initIdentityScope(type);

        cachesDao = new CachesDao(cachesDaoConfig, this);

        registerDao(Cache2.class, cachesDao);
    }

    public CachesDao getCachesDao() {
        return cachesDao;
    }
}
