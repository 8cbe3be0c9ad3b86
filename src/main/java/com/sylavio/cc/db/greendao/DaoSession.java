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
    private final DaoConfig userDaoConfig;
    private final DaoConfig userDevDaoConfig;

    private final CachesDao cachesDao;
    private final UserDao userDao;
    private final UserDevDao userDevDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        cachesDaoConfig = daoConfigMap.get(CachesDao.class).clone();
        cachesDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userDevDaoConfig = daoConfigMap.get(UserDevDao.class).clone();
        userDevDaoConfig.initIdentityScope(type);

        cachesDao = new CachesDao(cachesDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userDevDao = new UserDevDao(userDevDaoConfig, this);

        registerDao(Cache2.class, cachesDao);
        registerDao(User.class, userDao);
        registerDao(UserDev.class, userDevDao);
    }

    public CachesDao getCachesDao() {
        return cachesDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserDevDao getUserDevDao() {
        return userDevDao;
    }
}
