package com.zenvevia.tst.apps.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.w
import app.elrerex.com.libsaf.i
import com.zenvevia.tst.apps.AppsChangedEvent
import com.zenvevia.tst.apps.ApkFileNames
import com.zenvevia.tst.apps.ApkRepository
import com.zenvevia.tst.apps.ApksChangedEvent
import com.zenvevia.tst.apps.R
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.extensions.countSafe
import com.zenvevia.tst.apps.extensions.createLiveData
import com.zenvevia.tst.apps.extensions.logDebug
import com.zenvevia.tst.apps.extensions.logVerbose
import com.zenvevia.tst.apps.log.Logger
import com.zenvevia.tst.apps.util.ApkCounter
import com.zenvevia.tst.apps.util.ApkUtil
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.util.NaturalOrderComparator
import com.zenvevia.tst.apps.viewmodel.BaseViewModel
import com.zenvevia.tst.apps.resource.Resource
import de.greenrobot.event.EventBus
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Comparator
import kotlinx.coroutines.n0
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

class AppsModel(application: Application) : BaseViewModel(application) {
    private val logTag = "AppsModel"
    val appsLiveData: w<List<ApkInfo>> = w()
    val selectedPackages: ArrayList<String> = ArrayList()
    val backupProgress: w<Int> = w<Int>().createLiveData(0)
    var sortOption: String = ""

    override fun getTag(): String {
        return logTag
    }

    override fun usesEmptyState(): Boolean {
        return appsLiveData.countSafe() == 0
    }

    private fun startUninstall(pkg: String) {
        try {
            val intent = Intent("android.intent.action.DELETE")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("package:$pkg")
            getApplication<Application>().startActivity(intent)
        } catch (t: Throwable) {
            Logger.error(tag, "Can't start uninstall", t)
        }
    }

    fun uninstallPackage(pkg: String) {
        Logger.verbose(tag, "uninstallClicked")
        runProgress {
            withContext(n0.b()) {
                startUninstall(pkg)
                EventBus.b().a(ApksChangedEvent())
            }
        }
    }

    private fun backupApps(vararg apks: ApkInfo) {
        val backupFolder = BackupFolder.getBackupFolder(getApplication())
            ?: throw IOException("Backup folder can't be created.")

        for (apk in apks) {
            val sourceFile = File(apk.sourceDir)
            val backupDir = ApkFileNames.backupDir(getApplication())
            val originalBackupFile = File(backupDir, ApkFileNames.fileName(apk))
            logDebug("backup " + apk.appName + " to " + originalBackupFile)
            FileUtils.a(sourceFile, originalBackupFile)
            val apksParsed = ApkUtil.loadBackedUpApps(getApplication(), originalBackupFile)
            logDebug("backupApp: parsed " + originalBackupFile.name)
            ApkUtil.saveIcons(getApplication(), apksParsed)
            i.a(getApplication(), originalBackupFile, "application/vnd.android.package-archive", backupFolder, true)
            logDebug("backupApp: move " + originalBackupFile.absolutePath + " to " + backupFolder.d())
            BackupFolder.saveApks(getApplication(), apksParsed)
            logVerbose("saved apk to db: $apksParsed")
        }
    }

    private fun startUninstallFor(apk: ApkInfo) {
        apk.packageName?.let { startUninstall(it) }
    }

    fun loadApps(bypassCache: Boolean, apkRepository: ApkRepository?) {
        doAsyncLoading {
            val apps = runInBackground {
                logDebug("loadApps")
                if (!bypassCache && appsLiveData.a() != null) {
                    return@runInBackground appsLiveData.a()
                }
                if (apkRepository != null) {
                    val items = apkRepository.getApks(true)
                    if (items != null) {
                        val itemsBak = apkRepository.getBackedUpApks(false)
                        if (itemsBak != null) {
                            for (item in items) {
                                item.apkVersionName = labelForPackage(itemsBak, item.packageName)
                            }
                        }
                        return@runInBackground sortApps(items)
                    }
                }
                return@runInBackground ArrayList<ApkInfo>()
            }
            if (apps != null) {
                appsLiveData.b(apps)
            }
        }
    }

    // Version name of the first backed-up entry with the given package name, if any.
    private fun labelForPackage(backedUpApps: List<ApkInfo>, packageName: String?): String? {
        return packageName?.let { pkgName -> backedUpApps.firstOrNull { it.packageName == pkgName }?.versionName }
    }

    private fun sortApps(apps: List<ApkInfo>): List<ApkInfo> {
        Logger.debug(tag, "sort Apps")
        val sort: String = repository.b().get()
        val ascending = sort.contains("asc")
        val apkArray: Array<ApkInfo> = apps.toTypedArray()
        
        when {
            sort.contains("lastupdate") -> Arrays.sort(apkArray, LastUpdateComparator(ascending))
            sort.contains("apksize") -> Arrays.sort(apkArray, ApkSizeComparator(ascending))
            sort.contains("name") -> Arrays.sort(apkArray, NameComparator(ascending))
        }
        
        return ArrayList(Arrays.asList(*apkArray))
    }

    fun uninstallClicked(apk: ApkInfo) {
        Logger.verbose(tag, "uninstallClicked")
        apk.packageName?.let { uninstallPackage(it) }
    }

    fun backupClicked(vararg selectedItems: ApkInfo) {
        logDebug("backupClicked")
        runProgress {
            withContext(n0.b()) {
                backupApps(*selectedItems)
                val apkCounter = ApkCounter.get(getApplication())
                backupProgress.a(apkCounter.count(selectedItems.size))
            }
            EventBus.b().a(AppsChangedEvent())
            errorMessage.b(Resource(Resource.Status.SUCCESS, getApplication<Application>().getString(R.string.succeed_backup)))
        }
    }

    fun backupAndUninstallClicked(apk: ApkInfo) {
        Logger.verbose(tag, "backupAndUninstallClicked")
        runProgress {
            withContext(n0.b()) {
                backupApps(apk)
                EventBus.b().a(AppsChangedEvent())
                startUninstallFor(apk)
                EventBus.b().a(ApksChangedEvent())
            }
            errorMessage.b(Resource(Resource.Status.SUCCESS, getApplication<Application>().getString(R.string.succeed_backup)))
        }
    }

    private class ApkSizeComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        override fun compare(first: ApkInfo, second: ApkInfo): Int {
            val value1 = if (ascending) first.apkSize else second.apkSize
            val value2 = if (ascending) second.apkSize else first.apkSize
            return if (value1 < value2) -1 else if (value1 == value2) 0 else 1
        }
    }

    private class LastUpdateComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        override fun compare(first: ApkInfo, second: ApkInfo): Int {
            val value1 = if (ascending) first.lastUpdate else second.lastUpdate
            val value2 = if (ascending) second.lastUpdate else first.lastUpdate
            return if (value1 < value2) -1 else if (value1 == value2) 0 else 1
        }
    }

    private class NameComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        override fun compare(first: ApkInfo, second: ApkInfo): Int {
            val comparator = NaturalOrderComparator()
            return if (ascending) {
                comparator.compare(first.appName, second.appName)
            } else {
                comparator.compare(second.appName, first.appName)
            }
        }
    }
}
