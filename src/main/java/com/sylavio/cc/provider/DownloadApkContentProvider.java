/*
 * Exposes the apks table through a ContentProvider with two URI shapes: the collection path apks
 * and a single row apks/<id>. onCreate sets the authority from the host package name before
 * registering the URI patterns, so the patterns and MIME types follow the installing app. Query,
 * insert, delete and update resolve the URI through the shared static matcher and get the database
 * from the helper. Delete and update notify observers of the given URI, and a successful insert
 * notifies the new row's URI, so cursors registered in query can reload.
 */
package com.sylavio.cc.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class DownloadApkContentProvider extends ContentProvider {


    private ApkDatabaseHelper dbHelper;
    /**
     * Static and filled in onCreate; match code 1 is the whole table, and 2 is one row whose id is
     * the second path segment.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        dbHelper = new ApkDatabaseHelper(getContext());
        // Must run before addURI so that the patterns use the package-specific authority rather
        // than the default in ProviderInfo.
        ProviderInfo.setAuthority(getContext().getPackageName());
        // The helper is closed right after it is built; later getReadableDatabase or
        // getWritableDatabase calls reopen it on demand.
        dbHelper.closeDatabase();
        uriMatcher.addURI(ProviderInfo.authority, "apks", 1);
        uriMatcher.addURI(ProviderInfo.authority, "apks/#", 2);
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return ProviderInfo.dirMimeType;
            case 2:
                return ProviderInfo.itemMimeType;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String orderBy;

        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                sqLiteQueryBuilder.setTables("apks");
                // For a single-row URI the id is bound as the first argument, ahead of any caller
                // arguments, because appendWhere puts _id=? before the caller's selection in the
                // built WHERE. Example: apks/7 with selectionArgs {"x"} becomes {"7","x"}.
                if (uriMatcher.match(uri) == 2) {
                    sqLiteQueryBuilder.appendWhere("_id=?");
                    String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
                    args[0] = uri.getPathSegments().get(1);
                    if (selectionArgs != null) {
                        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
                    }
                    selectionArgs = args;
                }
                // With no sort order given, rows come back most recently touched first.
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "lasttime desc";
                } else {
                    orderBy = sortOrder;
                }
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null,
                        null, orderBy);
                // Lets this cursor see the notifyChange calls made by insert, update and delete.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        ContentValues cv;
        if (values != null) {
            // Copies the caller's values so that the defaults filled in below do not change the
            // caller's object; null values give a row made only of defaults.
            cv = new ContentValues(values);
        } else {
            cv = new ContentValues();
        }
        long rowId;
        switch (uriMatcher.match(uri)) {
            case 1:
                // Each column missing from the values gets a default so the row is complete;
                // lasttime and createtime default to the current time in milliseconds, stored in
                // TEXT columns.
                if (cv.containsKey("downurl") == false) {
                    cv.put("downurl", "");
                }
                if (cv.containsKey("baseurl") == false) {
                    cv.put("baseurl", "");
                }
                if (cv.containsKey("version") == false) {
                    cv.put("version", "1.0");
                }
                if (cv.containsKey("localpath") == false) {
                    cv.put("localpath", "");
                }
                if (cv.containsKey("lasttime") == false) {
                    cv.put("lasttime", System.currentTimeMillis());
                }
                if (cv.containsKey("createtime") == false) {
                    cv.put("createtime", System.currentTimeMillis());
                }
                if (cv.containsKey("downloadid") == false) {
                    cv.put("downloadid", "");
                }
                if (cv.containsKey("packagename") == false) {
                    cv.put("packagename", "");
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                rowId = db.insert("apks", null, cv);
                // SQLiteDatabase.insert returns -1 on failure, such as a duplicate downurl, which
                // becomes an SQLException here; otherwise the new row's URI, the collection URI
                // plus the id, is returned and announced.
                if (rowId > 0) {
                    Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                // The count of deleted rows is returned, and observers are notified even when it
                // is zero.
                count = db.delete("apks", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            case 2:
                // The id from the path is joined with any caller selection using AND; the caller's
                // selectionArgs bind only the placeholders in that selection.
                String newid = uri.getPathSegments().get(1);
                count = db.delete("apks", "_id=" + newid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                // Only collection updates stamp lasttime automatically; single-row updates leave
                // it as given. The key is put into the caller's own values object.
                if (values.containsKey("lasttime") == false) {
                    values.put("lasttime", System.currentTimeMillis());
                }
                count = db
                        .update("apks", values, selection, selectionArgs);
                break;
            case 2:
                String newid = uri.getPathSegments().get(1);
                count = db
                        .update("apks", values, "_id=" + newid + (
                                !TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Both match cases reach this point, so observers of the given URI are notified after
        // every update, whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
