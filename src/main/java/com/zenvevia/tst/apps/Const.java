package com.zenvevia.tst.apps;

import android.content.Context;
import android.os.Environment;

import com.zenvevia.tst.apps.apk2.ApkInfo;

import java.io.File;

public final class Const {
    private Const() {
    }

    /** The legacy backup folder, /sdcard/ibu/backup, used until a folder is chosen. */
    public static File getDefaultBackupApkDir() {
        return dir(new File(Environment.getExternalStorageDirectory(), "ibu/backup"));
    }

    public static String fileNameFor(String packageName, int versionCode) {
        return packageName + "_" + versionCode + ".apk";
    }

    public static String fileNameFor(ApkInfo apk) {
        return fileNameFor(apk.getPackageName(), apk.getVersionCode());
    }

    public static File getIconDir(Context context) {
        return dir(new File(context.getFilesDir(), "icons"));
    }

    /** The scratch folder a backup is copied into before it goes to the backup folder. */
    public static File backupDir(Context context) {
        return dir(new File(context.getCacheDir(), "backup"));
    }

    private static File dir(File dir) {
        dir.mkdirs();
        return dir;
    }
}
