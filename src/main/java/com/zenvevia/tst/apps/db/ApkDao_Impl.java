package com.zenvevia.tst.apps.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvevia.tst.apps.entity.Apk;

import java.util.ArrayList;
import java.util.List;

public final class ApkDao_Impl implements ApkDao {

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Apk> __insertionAdapterOfApk;

    public ApkDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfApk = new EntityInsertionAdapter<Apk>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Apk value) {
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
                return "INSERT OR REPLACE INTO `apk` (`appName`,`packageName`,`versionCode`,`appInstalled`,`versionName`,`apkSize`,`sourceDir`,`lastUpdate`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<Apk>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `apk` WHERE `packageName` = ? AND `versionCode` = ?";
            }
        };
        new EntityDeletionOrUpdateAdapter<Apk>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `apk` SET `appName` = ?,`packageName` = ?,`versionCode` = ?,`appInstalled` = ?,`versionName` = ?,`apkSize` = ?,`sourceDir` = ?,`lastUpdate` = ?,`lastModified` = ? WHERE `packageName` = ? AND `versionCode` = ?";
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
    public void insert(List<? extends Apk> mList) {
        this.__db.b();
        this.__db.c();
        try {
            this.__insertionAdapterOfApk.insert(mList);
            this.__db.k();
        } finally {
            this.__db.e();
        }
    }

    @Override
    public List<Apk> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM APK", 0);
        this.__db.b();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfAppName = CursorUtil.a(_cursor, "appName");
            int _cursorIndexOfPackageName = CursorUtil.a(_cursor, "packageName");
            int _cursorIndexOfVersionCode = CursorUtil.a(_cursor, "versionCode");
            int _cursorIndexOfAppInstalled = CursorUtil.a(_cursor, "appInstalled");
            int _cursorIndexOfVersionName = CursorUtil.a(_cursor, "versionName");
            int _cursorIndexOfApkSize = CursorUtil.a(_cursor, "apkSize");
            int _cursorIndexOfSourceDir = CursorUtil.a(_cursor, "sourceDir");
            int _cursorIndexOfLastUpdate = CursorUtil.a(_cursor, "lastUpdate");
            int _cursorIndexOfLastModified = CursorUtil.a(_cursor, "lastModified");
            ArrayList<Apk> arrayList = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Apk item = new Apk();
                item.setAppName(_cursor.getString(_cursorIndexOfAppName));
                item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                item.setVersionCode(_cursor.getInt(_cursorIndexOfVersionCode));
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
            _statement.d();
        }
    }
}
