/*
 * Holds details of one APK or installed package (label, package name, version, install flag, size,
 * icon, source path, timestamps and display strings) as a mutable bean with getters and setters.
 * Identity is the pair of package name and version code: equals and hashCode use only those two,
 * so copies that differ in any other field count as the same entry in sets and maps. Unset numbers
 * default to -1. The package name is the only field null-checked, both in the full constructor and
 * in its setter.
 */
package com.zenvevia.tst.apps.apk2;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApkInfo {

    private String appName;

    private String packageName;

    /**
     * Defaults to -1 when not supplied. It is half of the identity used by equals and hashCode, so
     * changing it on an object already stored in a HashSet, or used as a HashMap key, leaves that
     * entry unreachable.
     */
    private int versionCode;

    /**
     * Boxed so it can be unknown: the no-argument constructor leaves it null, while the mask
     * constructor defaults it to false.
     */
    private Boolean appInstalled;

    private String versionName;

    /**
     * -1 marks an unknown size. sizeStr is stored separately and is never computed from this value
     * here.
     */
    private long apkSize;

    private Drawable icon;

    private String sourceDir = null;

    private long lastUpdate;

    private long lastModified;

    private String sizeStr;

    private String apkVersionName;

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final void setPackageName(String packageName) {
        // Passing null throws, so a non-null package name stays guaranteed after construction.
        Intrinsics.checkParameterIsNotNull(packageName, "<set-?>");
        this.packageName = packageName;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    @Override
    public int hashCode() {
        String packageName = this.packageName;
        // Combines the same two fields that equals compares. For example, packageName "a" (hash
        // 97) with versionCode 3 gives 97 * 31 + 3 = 3010. The null branch yields just
        // versionCode.
        return (packageName != null ? packageName.hashCode() : 0) * 31 + this.versionCode;
    }

    @Override
    public String toString() {
        return "Apk(appName=" + this.appName + ", packageName=" + this.packageName + ", versionCode=" + this.versionCode + ", appInstalled=" + this.appInstalled + ", versionName=" + this.versionName + ", apkSize=" + this.apkSize + ", icon=" + this.icon + ", sourceDir=" + this.sourceDir + ", lastUpdate=" + this.lastUpdate + ", lastModified=" + this.lastModified + ", sizeStr=" + this.sizeStr + ", apkVersionName=" + this.apkVersionName + ")";
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final long getLastUpdate() {
        return this.lastUpdate;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getSizeStr() {
        return this.sizeStr;
    }

    public final String getSourceDir() {
        return this.sourceDir;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public ApkInfo(String appName, String packageName, int versionCode, Boolean appInstalled, String versionName, long apkSize, Drawable icon, String sourceDir, long lastUpdate, long lastModified, String sizeStr, String apkVersionName) {
        // Only packageName is rejected when null; every other reference argument may be null.
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.appInstalled = appInstalled;
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.icon = icon;
        this.sourceDir = sourceDir;
        this.lastUpdate = lastUpdate;
        this.lastModified = lastModified;
        this.sizeStr = sizeStr;
        this.apkVersionName = apkVersionName;
    }

    public final void setAppInstalled(Boolean appInstalled) {
        this.appInstalled = appInstalled;
    }

    public final void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public final Boolean getAppInstalled() {
        return this.appInstalled;
    }

    public final void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public final void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public final long getLastModified() {
        return this.lastModified;
    }

    public final long getApkSize() {
        return this.apkSize;
    }

    public final String getApkVersionName() {
        return this.apkVersionName;
    }

    public final void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public ApkInfo() {
        // Builds an empty placeholder: an empty package name, -1 for every number, and null for
        // every other field.
        this(null, "", -1, null, null, -1L, null, null, -1L, -1L, null, null);
    }

    public final void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public final void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public ApkInfo(String appName, String packageName, int versionCode, Boolean appInstalled, String versionName, long apkSize, Drawable icon, String sourceDir, long lastUpdate, long lastModified, String sizeStr, String apkVersionName, int mask, DefaultConstructorMarker marker) {
        // Bit 2 (packageName) is never checked, so the package name always passes through and is
        // still null-checked by the full constructor. For example, mask 4 | 32 = 36 resets
        // versionCode and apkSize to -1 and keeps the rest.
        this((mask & 1) != 0 ? null : appName,
                packageName,
                (mask & 4) != 0 ? -1 : versionCode,
                (mask & 8) != 0 ? Boolean.valueOf(false) : appInstalled,
                (mask & 16) != 0 ? null : versionName,
                (mask & 32) != 0 ? -1L : apkSize,
                (mask & 64) != 0 ? null : icon,
                (mask & 128) != 0 ? null : sourceDir,
                (mask & 256) != 0 ? -1L : lastUpdate,
                (mask & 512) != 0 ? -1L : lastModified,
                (mask & 1024) != 0 ? null : sizeStr,
                (mask & 2048) != 0 ? null : apkVersionName);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        boolean same;
        if(other != null) {
            same = result;
            if(!(other instanceof ApkInfo)) {
                return same;
            }

            ApkInfo apk = (ApkInfo)other;
            // Intrinsics.areEqual compares the package names null-safely. Version name, size, icon
            // and the other fields are ignored, which matches hashCode.
            if(Intrinsics.areEqual(this.packageName, apk.packageName) && this.versionCode == apk.versionCode) {
                same = true;
            } else {
                same = false;
            }

            if(same) {
                result = true;
            }
        }

        same = result;

        return same;
    }

}
