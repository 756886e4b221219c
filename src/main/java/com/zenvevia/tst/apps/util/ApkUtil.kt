/*
 * Turns apk files and package entries into ApkInfo values and saves their icons as PNG files.
 * loadBackedUpApps has the package manager parse each file and passes the parsed PackageInfo to
 * toApkInfo, which fills in label, version, size and icon. saveIcons writes each ApkInfo's icon to
 * the file that BackupFolder names, first drawing any icon that is not a bitmap onto a new bitmap.
 */
package com.zenvevia.tst.apps.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.zenvevia.tst.apps.apk2.ApkInfo
import java.io.File
import java.io.FileOutputStream

object ApkUtil {

    /** Reads each apk file's package; files that are no apk are left out. */
    fun loadBackedUpApps(context: Context, vararg files: File): List<ApkInfo> {
        val pm = context.packageManager
        return files.mapNotNull { file ->
            val path = file.absolutePath
            pm.getPackageArchiveInfo(path, 0)?.let { info ->
                val app = info.applicationInfo
                // Pointing both source paths at the archive lets loadLabel and loadIcon in
                // toApkInfo read resources from the file itself. A package parsed without
                // applicationInfo is still listed, under its package name and with no icon.
                app?.sourceDir = path
                app?.publicSourceDir = path
                toApkInfo(pm, info, file.absoluteFile, false, file.lastModified())
            }
        }
    }

    /** The ApkInfo of a package whose apk is [file]. */
    fun toApkInfo(pm: PackageManager, info: PackageInfo, file: File?, installed: Boolean, lastUpdate: Long): ApkInfo {
        val app = info.applicationInfo
        // A null file gives a size of 0 and a modified time of 0. The same size feeds both the raw
        // field and its formatted text.
        val size = file?.length() ?: 0L
        return ApkInfo(app?.loadLabel(pm)?.toString() ?: info.packageName, info.packageName, info.versionCode, installed,
            info.versionName, size, app?.loadIcon(pm), file?.path, lastUpdate, file?.lastModified() ?: 0L,
            FeedbackUtil.formatFileSize(size), null)
    }

    /** Writes each apk's icon to its icon file, as PNG. */
    fun saveIcons(context: Context, apks: List<ApkInfo>) {
        for (apk in apks) {
            val icon = apk.icon ?: continue
            // use closes the stream even when compress throws, and each call overwrites the icon
            // file.
            FileOutputStream(BackupFolder.getIconFile(context, apk)).use {
                toBitmap(icon).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }

    private fun toBitmap(drawable: Drawable): Bitmap {
        // A drawable that already holds a bitmap is returned as is rather than redrawn.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // A side with no intrinsic size (0 or less) falls back to 96 pixels, so a 0 by 72 drawable
        // gives a 96 by 72 bitmap rather than an empty one.
        val size = 96
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.takeIf { it > 0 } ?: size,
            drawable.intrinsicHeight.takeIf { it > 0 } ?: size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
