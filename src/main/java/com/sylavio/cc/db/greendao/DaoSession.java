package com.sylavio.cc.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final CachesDao cachesDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        DaoConfig cachesDaoConfig = daoConfigMap.get(CachesDao.class).clone();
        cachesDaoConfig.initIdentityScope(type);
        cachesDao = new CachesDao(cachesDaoConfig, this);
        registerDao(Cache2.class, cachesDao);
    }

    public CachesDao getCachesDao() {
        return cachesDao;
    }
}
