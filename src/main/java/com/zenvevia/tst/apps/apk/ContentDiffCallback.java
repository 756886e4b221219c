/*
 * Tells RecyclerView's DiffUtil how to compare ApkInfo entries. Two entries are the same item when
 * their source directory paths match, and a matching item keeps its row unchanged only when app
 * name, installed state, version name, APK size and APK version name all match.
 */
package com.zenvevia.tst.apps.apk;

import androidx.recyclerview.widget.DiffUtil;

import com.zenvevia.tst.apps.apk2.ApkInfo;

import kotlin.jvm.internal.Intrinsics;

final class ContentDiffCallback extends DiffUtil.ItemCallback<ApkInfo> {
    public ContentDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        return Intrinsics.areEqual(oldItem.getSourceDir(), newItem.getSourceDir());
    }

    @Override
    public boolean areContentsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        // Intrinsics.areEqual treats two nulls as equal, so a field missing on both sides does not
        // count as a change.
        return Intrinsics.areEqual(oldItem.getAppName(), newItem.getAppName())
                && Intrinsics.areEqual(oldItem.getAppInstalled(), newItem.getAppInstalled())
                && Intrinsics.areEqual(oldItem.getVersionName(), newItem.getVersionName())
                && oldItem.getApkSize() == newItem.getApkSize()
                && Intrinsics.areEqual(oldItem.getApkVersionName(), newItem.getApkVersionName());
    }
}
