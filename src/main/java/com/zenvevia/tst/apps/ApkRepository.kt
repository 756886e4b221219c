package com.zenvevia.tst.apps

import android.app.Application
import android.content.pm.PackageInfo
import androidx.lifecycle.AndroidViewModel
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.util.FeedbackUtil
import java.io.File

/**
 * Where both lists load from: the installed apps (from PackageManager) and the backed-up apks.
 */
open class ApkRepository(app: Application) : AndroidViewModel(app) {

    private var installed: List<ApkInfo>? = null

    /** The installed apps; the list read last time unless [refresh] asks to read them again. */
    fun getApks(refresh: Boolean): List<ApkInfo> {
        installed?.let { if (!refresh) return it }
        val pm = getApplication<Application>().packageManager
        return pm.getInstalledPackages(0).map { toApkInfo(it) }.also { installed = it }
    }

    /** The backed-up apks whose files are in the backup folder. */
    fun getBackedUpApks(refresh: Boolean): List<ApkInfo> = BackupFolder.getBackedUpApks(getApplication())

    private fun toApkInfo(info: PackageInfo): ApkInfo {
        val pm = getApplication<Application>().packageManager
        val app = info.applicationInfo
        val file = app?.sourceDir?.let { File(it) }
        val size = file?.length() ?: 0L
        return ApkInfo(app?.loadLabel(pm)?.toString() ?: info.packageName, info.packageName, info.versionCode, true,
            info.versionName, size, app?.loadIcon(pm), app?.sourceDir, info.lastUpdateTime, file?.lastModified() ?: 0L,
            FeedbackUtil.formatFileSize(size), null)
    }
}
