package com.zenvevia.tst.apps

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.util.ApkUtil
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
        return pm.getInstalledPackages(0).map { info ->
            ApkUtil.toApkInfo(pm, info, info.applicationInfo?.sourceDir?.let { File(it) }, true, info.lastUpdateTime)
        }.also { installed = it }
    }

    /** The backed-up apks whose files are in the backup folder. */
    fun getBackedUpApks(refresh: Boolean): List<ApkInfo> = BackupFolder.getBackedUpApks(getApplication())
        .onEach { it.sizeStr = FeedbackUtil.formatFileSize(it.apkSize) }
}
