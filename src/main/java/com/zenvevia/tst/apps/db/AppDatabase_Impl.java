/*
 * Concrete Room database behind AppDatabase, holding the single table apk. It creates one
 * ApkDao_Impl lazily and clears the table on request. It also supplies an open helper whose
 * delegate creates the schema and drops it for a destructive migration. The same delegate forwards
 * create and open events to registered callbacks and checks the table on disk against the expected
 * columns. Opening relies on the identity hash written into room_master_table matching the one
 * passed to RoomOpenHelper.
 */
package com.zenvevia.tst.apps.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile so the double-checked creation in apkDao publishes a fully built DAO.
     */
    private volatile ApkDao apkDao;

    @Override
    public ApkDao apkDao() {
        ApkDao dao;
        // Unlocked fast path. Inside the lock it checks again, so threads that call this at the
        // same time share one DAO.
        if (this.apkDao != null) {
            return this.apkDao;
        }
        synchronized (this) {
            if (this.apkDao == null) {
                this.apkDao = new ApkDao_Impl(this);
            }
            dao = this.apkDao;
        }
        return dao;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since this writes to the database.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `apk`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean there are no shadow tables and no views. Only apk is tracked, so
        // writes to it notify observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "apk");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 given to the delegate is the schema version.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // The composite primary key (packageName, versionCode) is what the INSERT OR
                // REPLACE in ApkDao_Impl matches on.
                database.execSQL("CREATE TABLE IF NOT EXISTS `apk` (`appName` TEXT, `packageName` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, `appInstalled` INTEGER, `versionName` TEXT, `apkSize` INTEGER NOT NULL, `sourceDir` TEXT, `lastUpdate` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`packageName`, `versionCode`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity that RoomOpenHelper compares on later opens.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '645a1fdf9638b2d55b0059cb8c0b5c41')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Drops apk, then tells each registered callback that a destructive migration
                // happened.
                database.execSQL("DROP TABLE IF EXISTS `apk`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(database);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase database) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // Stores the open database and sets up invalidation tracking on it before any
                // callback runs.
                AppDatabase_Impl.this.mDatabase = database;
                AppDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase database) {
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Each entry gives the column name, the type and whether it is NOT NULL. It then
                // gives the position in the primary key (0 for none) and no default. packageName
                // is key column 1 and versionCode key column 2.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(9);
                hashMap.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, 1));
                hashMap.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
                hashMap.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 2, null, 1));
                hashMap.put("appInstalled", new TableInfo.Column("appInstalled", "INTEGER", false, 0, null, 1));
                hashMap.put("versionName", new TableInfo.Column("versionName", "TEXT", false, 0, null, 1));
                hashMap.put("apkSize", new TableInfo.Column("apkSize", "INTEGER", true, 0, null, 1));
                hashMap.put("sourceDir", new TableInfo.Column("sourceDir", "TEXT", false, 0, null, 1));
                hashMap.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0, null, 1));
                hashMap.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
                TableInfo expected = new TableInfo("apk", hashMap, hashSet, hashSet2);
                TableInfo found = TableInfo.read(database, "apk");
                // Any difference in columns, foreign keys or indexes fails validation, and the
                // message prints both the expected and the found layout.
                if (expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "apk(com.zenvevia.tst.apps.entity.Apk).\n Expected:\n" + expected + "\n Found:\n" + found);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }
        }, "645a1fdf9638b2d55b0059cb8c0b5c41", "99ec5efabb6dfcb0840055fa48a6e04b")).build());
    }
}
