/*
 * Maps Cache2 to the CACHES table for greenDAO. Properties fixes each field's column index and
 * name, and createTable and dropTable manage the schema. bindValues writes an entity into an
 * insert or update statement in column order, while readKey and the two readEntity methods read a
 * cursor row back at the same indexes. After an insert, greenDAO calls updateKeyAfterInsert to
 * store the new row id in the entity. The column order in Properties, createTable, bindValues and
 * readEntity must stay identical, because each of them works by position rather than by name.
 */
package com.sylavio.cc.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CACHES".
 */
public class CachesDao extends AbstractDao<Cache2, Long> {

    public static final String TABLENAME = "CACHES";

    /**
     * Properties of entity Cache2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which appears as offset + n in readEntity
         * and as n + 1 in bindValues; true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property Lasttime = new Property(4, long.class, "lasttime", false, "LASTTIME");
        public final static Property Version = new Property(5, int.class, "version", false, "VERSION");
    }

    public CachesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CACHES" (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHES\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CONTENT\" TEXT," + // 2: content
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"LASTTIME\" INTEGER NOT NULL ," + // 4: lasttime
                "\"VERSION\" INTEGER NOT NULL );"); // 5: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHES\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Cache2 entity) {
        // The compiled statement is reused between entities, so old bindings must be cleared; a
        // field skipped below because it is null then goes in as SQL NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so column 0 (_id) binds at 1; with a null id, _id stays
            // NULL and SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // The three primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.getLasttime());
        stmt.bindLong(6, entity.getVersion());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it sits at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Cache2 readEntity(Cursor cursor, int offset) {
        // Reads the six columns at offset + 0 through + 5; the nullable ones are checked with
        // isNull first so that a NULL cell becomes null rather than a number or empty value.
        Cache2 entity = new Cache2( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
                cursor.getLong(offset + 3), // time
                cursor.getLong(offset + 4), // lasttime
                cursor.getInt(offset + 5) // version
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Cache2 entity, int offset) {
        // Refills an existing entity in place from the same column positions, so an instance can
        // be reloaded without allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setLasttime(cursor.getLong(offset + 4));
        entity.setVersion(cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Cache2 entity, long rowId) {
        // rowId is the id SQLite returned for the insert; storing it in the entity lets a later
        // update or delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Cache2 entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows rows to be updated through this DAO; Cache2 is mutable through its
        // setters.
        return true;
    }
}
