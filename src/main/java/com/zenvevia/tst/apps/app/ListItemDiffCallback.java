/*
 * Compares ApkInfo list entries for DiffUtil, keyed by package name, so an entry with a new source
 * path but the same package stays the same row. Contents count as unchanged when package, version
 * name, APK size and APK version name match; app name and installed state are not compared.
 */
package com.zenvevia.tst.apps.app;

import androidx.recyclerview.widget.DiffUtil;

import com.zenvevia.tst.apps.apk2.ApkInfo;

import kotlin.jvm.internal.Intrinsics;

final class ListItemDiffCallback extends DiffUtil.ItemCallback<ApkInfo> {

    public ListItemDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        return Intrinsics.areEqual(oldItem.getPackageName(), newItem.getPackageName());
    }

    @Override
    public boolean areContentsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        return Intrinsics.areEqual(oldItem.getPackageName(), newItem.getPackageName())
                && Intrinsics.areEqual(oldItem.getVersionName(), newItem.getVersionName())
                && oldItem.getApkSize() == newItem.getApkSize()
                && Intrinsics.areEqual(oldItem.getApkVersionName(), newItem.getApkVersionName());
    }
}
