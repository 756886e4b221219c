/*
 * Room database that exposes ApkDao and keeps one process-wide instance in a volatile static
 * field. Companion.getDatabase builds it on first use with double-checked locking, using the file
 * name "app.db".
 */
package com.zenvevia.tst.apps.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public static final AppDatabase.Companion Companion = new AppDatabase.Companion();
    private static String DB_NAME = "app.db";
    /**
     * volatile so that an instance built by one thread is seen fully by other threads that read it
     * without taking the lock.
     */
    private static volatile AppDatabase INSTANCE;

    public abstract ApkDao apkDao();

    public static final void setInstance(AppDatabase database) {
        INSTANCE = database;
    }

    public static final String getDatabaseName() {
        return DB_NAME;
    }

    public static final AppDatabase getInstance() {
        return INSTANCE;
    }

    public static final class Companion {

        private static AppDatabase buildDatabase(final Context context) {
            return Room.databaseBuilder(context, AppDatabase.class, AppDatabase.getDatabaseName())
                    .build();
        }

        // Gets the singleton AppDatabase instance, creating the database if necessary.
        public static AppDatabase getDatabase(final Context context) {
            // Fast path: once the instance exists, no lock is taken.
            AppDatabase database = AppDatabase.getInstance();
            if (database == null) {
                synchronized (Companion.class) {
                    // Checks again inside the lock, because another thread may have built the
                    // database while this one waited. This way only one database is built.
                    database = AppDatabase.getInstance();
                    if (database == null) {
                        database = buildDatabase(context);
                        AppDatabase.setInstance(database);
                    }
                }
            }

            return database;
        }

        private Companion() {
        }

    }
}
