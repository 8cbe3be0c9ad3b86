/*
 * Writes a row through a ContentResolver, as an update when a row matching the given key columns
 * exists and otherwise as an insert.
 */
package com.sylavio.cc.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.sylavio.cc.util.ToastUtils;

public class ProviderUtils {
    public static boolean upsert(Context context, Uri contenturi, ContentValues cv,
            String... columns) {
        ContentResolver cr = context.getContentResolver();

        String selection = null;
        String[] selectionArgs = null;
        // Builds an AND-joined equality clause from the key columns, with their values taken from
        // cv; for example, columns downurl and version give "downurl=? and version=?" with both
        // values bound.
        if (columns.length > 0) {
            selection = new String();
            selectionArgs = new String[columns.length];
        }
        for (int i = 0; i < columns.length; i++) {
            if (columns.length - i > 1) {
                selection += columns[i] + "=? and ";
            } else {
                selection += columns[i] + "=?";
            }
            selectionArgs[i] = cv.getAsString(columns[i]);
        }
        Cursor cursor = cr.query(contenturi, null, selection, selectionArgs, null);
        // A full disk during the write shows a toast and returns false; a null cursor skips the
        // write and still returns true.
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                if (cursor.getCount() > 0) {
                    cr.update(contenturi, cv, selection, selectionArgs);
                } else {
                    cr.insert(contenturi, cv);
                }
                return true;
            } catch(SQLiteFullException e) {
                ToastUtils.showToastAtBottom("磁盘已满");
                return false;
            } finally {
                cursor.close();
            }
        }
        return true;
    }
}
