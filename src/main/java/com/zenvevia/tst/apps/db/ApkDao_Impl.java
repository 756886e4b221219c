/*
 * Implements ApkDao on Room for the apk table. The constructor prepares an insertion adapter that
 * binds the nine fields of each ApkInfo to an INSERT OR REPLACE statement. A row whose packageName
 * and versionCode already exist is therefore overwritten. insert writes the whole list in one
 * transaction, and getAll reads every row and maps each one back into a new ApkInfo.
 */
package com.zenvevia.tst.apps.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvevia.tst.apps.apk2.ApkInfo;

import java.util.ArrayList;
import java.util.List;

public final class ApkDao_Impl implements ApkDao {

    private final RoomDatabase __db;
    /**
     * Prepared once in the constructor and reused for every insert call.
     */
    private final EntityInsertionAdapter<ApkInfo> __insertionAdapterOfApk;

    public ApkDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfApk = new EntityInsertionAdapter<ApkInfo>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, ApkInfo value) {
                // Nullable text fields bind SQL NULL instead of a string. Each position number
                // matches the column order in createQuery.
                if (value.getAppName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAppName());
                }
                if (value.getPackageName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackageName());
                }
                stmt.bindLong(3, value.getVersionCode());
                // appInstalled is a three-state Boolean stored as INTEGER: true becomes 1, false
                // becomes 0 and null stays NULL.
                Integer valueOf = value.getAppInstalled() == null ? null : Integer.valueOf(value.getAppInstalled().booleanValue() ? 1 : 0);
                if (valueOf == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, (long) valueOf.intValue());
                }
                if (value.getVersionName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVersionName());
                }
                stmt.bindLong(6, value.getApkSize());
                if (value.getSourceDir() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getSourceDir());
                }
                stmt.bindLong(8, value.getLastUpdate());
                stmt.bindLong(9, value.getLastModified());
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, inserting a package/version pair that already exists replaces
                // the whole old row.
                return "INSERT OR REPLACE INTO `apk` (`appName`,`packageName`,`versionCode`,`appInstalled`,`versionName`,`apkSize`,`sourceDir`,`lastUpdate`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM APK";
            }
        };
    }

    @Override
    public void insert(List<? extends ApkInfo> mList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfApk.insert(mList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<ApkInfo> getAll() {
        // The query has no bind arguments, hence the count of 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM APK", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Each column index is resolved once by name and reused for every row; a missing
            // column throws.
            int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
            int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
            int _cursorIndexOfAppInstalled = CursorUtil.getColumnIndexOrThrow(_cursor, "appInstalled");
            int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
            int _cursorIndexOfApkSize = CursorUtil.getColumnIndexOrThrow(_cursor, "apkSize");
            int _cursorIndexOfSourceDir = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceDir");
            int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
            int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
            // Sized to the row count so the list never has to grow.
            ArrayList<ApkInfo> arrayList = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ApkInfo item = new ApkInfo();
                item.setAppName(_cursor.getString(_cursorIndexOfAppName));
                item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                item.setVersionCode(_cursor.getInt(_cursorIndexOfVersionCode));
                // Reverses the bind mapping: NULL gives null, 0 gives false and any other integer
                // gives true, so both 1 and 5 read as true.
                Integer valueOf = _cursor.isNull(_cursorIndexOfAppInstalled) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfAppInstalled));
                item.setAppInstalled(valueOf == null ? null : Boolean.valueOf(valueOf.intValue() != 0));
                item.setVersionName(_cursor.getString(_cursorIndexOfVersionName));
                item.setApkSize(_cursor.getLong(_cursorIndexOfApkSize));
                item.setSourceDir(_cursor.getString(_cursorIndexOfSourceDir));
                item.setLastUpdate(_cursor.getLong(_cursorIndexOfLastUpdate));
                item.setLastModified(_cursor.getLong(_cursorIndexOfLastModified));
                arrayList.add(item);
            }
            return arrayList;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
