/*
 * Lists installed apps for display, backs chosen ones up, and opens the system uninstall prompt.
 * loadApps takes apps from an ApkRepository, gives each one the version name of a matching
 * backed-up copy, sorts them by a stored preference and publishes the result to appsLiveData. A
 * backup copies each APK's source file to a local directory, parses that copy, saves its icons,
 * copies it into the backup folder and records the parsed entries. EventBus events then tell other
 * listeners that apps or APKs changed, and file and intent work runs on Dispatchers.IO inside
 * runLoad or runProgress.
 */
package com.zenvevia.tst.apps.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.elrerex.com.libsaf.DocumentFileUtil
import com.zenvevia.tst.apps.AppsChangedEvent
import com.zenvevia.tst.apps.Const
import com.zenvevia.tst.apps.ApkRepository
import com.zenvevia.tst.apps.ApksChangedEvent
import com.zenvevia.tst.apps.R
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.extensions.countSafe
import com.zenvevia.tst.apps.extensions.createLiveData
import com.zenvevia.tst.apps.extensions.logDebug
import com.zenvevia.tst.apps.extensions.logVerbose
import com.zenvevia.tst.apps.log.Logger
import com.zenvevia.tst.apps.rating.ApkCounter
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

class AppsModel(application: Application) : BaseViewModel(application) {
    private val logTag = "AppsModel"
    val appsLiveData: MutableLiveData<List<ApkInfo>> = MutableLiveData()
    val appsToBeUninstalled: ArrayList<String> = ArrayList()
    /**
     * Starts at 0, then receives the value that ApkCounter.addScore returns after each backup
     * batch.
     */
    val backupProgress: MutableLiveData<Int> = createLiveData(MutableLiveData(), 0)
    var query: String = ""

    override fun getLogTag(): String {
        return logTag
    }

    override fun usesEmptyState(): Boolean {
        return appsLiveData.countSafe() == 0
    }

    private fun startUninstall(pkg: String) {
        try {
            // An ACTION_DELETE intent with a package: URI asks the system to show its uninstall
            // prompt; the new-task flag is needed because the activity is started from the
            // application context rather than from an activity.
            val intent = Intent("android.intent.action.DELETE")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("package:$pkg")
            getApplication<Application>().startActivity(intent)
        } catch (t: Throwable) {
            Logger.error(logTag, "Can't start uninstall", t)
        }
    }

    fun uninstallPackage(pkg: String) {
        Logger.verbose(logTag, "uninstallClicked")
        runProgress {
            withContext(Dispatchers.IO) {
                startUninstall(pkg)
                // Posted as soon as the prompt is launched, before the user has confirmed or
                // cancelled the removal.
                EventBus.getDefault().post(ApksChangedEvent())
            }
        }
    }

    private fun backupApps(vararg apks: ApkInfo) {
        // Throws before any file is copied when no backup folder is available.
        val backupFolder = BackupFolder.getBackupFolder(getApplication())
            ?: throw IOException("Backup folder can't be created.")

        // APKs are handled one at a time, so an exception partway through stops the rest while
        // earlier backups stay saved.
        for (apk in apks) {
            val sourceFile = File(apk.sourceDir)
            val backupDir = Const.backupDir(getApplication())
            val originalBackupFile = File(backupDir, Const.fileNameFor(apk))
            logDebug(this, "backup " + apk.appName + " to " + originalBackupFile)
            // The APK is first copied to a plain local file so it can be parsed and its icons
            // extracted before the copy into the backup folder.
            FileUtils.copyFile(sourceFile, originalBackupFile)
            val apksParsed = ApkUtil.loadBackedUpApps(getApplication(), originalBackupFile)
            logDebug(this, "backupApp: parsed " + originalBackupFile.name)
            ApkUtil.saveIcons(getApplication(), apksParsed)
            DocumentFileUtil.copyFile(getApplication(), originalBackupFile, "application/vnd.android.package-archive", backupFolder, true)
            logDebug(this, "backupApp: move " + originalBackupFile.absolutePath + " to " + backupFolder.uri)
            BackupFolder.saveApks(getApplication(), apksParsed)
            logVerbose(this, "saved apk to db: $apksParsed")
        }
    }

    private fun startUninstallFor(apk: ApkInfo) {
        apk.packageName?.let { startUninstall(it) }
    }

    fun loadApps(bypassCache: Boolean, apkRepository: ApkRepository?) {
        runLoad {
            val apps = background {
                logDebug(this, "loadApps")
                // A cached list is reused unless bypassCache is set; a null cache always forces a
                // reload.
                if (!bypassCache && appsLiveData.value != null) {
                    return@background appsLiveData.value
                }
                // A missing repository or a null result from getApks gives an empty list, which
                // still replaces the current value.
                if (apkRepository != null) {
                    val items = apkRepository.getApks(true)
                    if (items != null) {
                        val itemsBak = apkRepository.getBackedUpApks(false)
                        if (itemsBak != null) {
                            for (item in items) {
                                // Replaces any earlier value, and sets it to null when no
                                // backed-up entry has the same package name.
                                item.apkVersionName = labelForPackage(itemsBak, item.packageName)
                            }
                        }
                        return@background sortApps(items)
                    }
                }
                return@background ArrayList<ApkInfo>()
            }
            if (apps != null) {
                appsLiveData.value = apps
            }
        }
    }

    // Version name of the first backed-up entry with the given package name, if any.
    private fun labelForPackage(backedUpApps: List<ApkInfo>, packageName: String?): String? {
        return packageName?.let { pkgName -> backedUpApps.firstOrNull { it.packageName == pkgName }?.versionName }
    }

    private fun sortApps(apps: List<ApkInfo>): List<ApkInfo> {
        Logger.debug(logTag, "sort Apps")
        // The preference string is matched by substring: "asc" anywhere means ascending, and the
        // first key found, checked in the order lastupdate, apksize, name, picks the comparator.
        // For example, "apksize_desc" sorts the largest APK first. A string with none of these
        // keys leaves the repository order.
        val sort: String = repository.sortUpdatePref().get()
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
        Logger.verbose(logTag, "uninstallClicked")
        apk.packageName?.let { uninstallPackage(it) }
    }

    fun backupClicked(vararg selectedItems: ApkInfo) {
        logDebug(this, "backupClicked")
        runProgress {
            withContext(Dispatchers.IO) {
                backupApps(*selectedItems)
                val apkCounter = ApkCounter.create(getApplication())
                // The number of items just backed up is added to the counter.
                backupProgress.postValue(apkCounter.addScore(selectedItems.size))
            }
            // Runs after the IO block has finished, so listeners see the new backups; despite its
            // name, errorMessage here carries a success status.
            EventBus.getDefault().post(AppsChangedEvent())
            errorMessage.value = Resource(Resource.Status.SUCCESS, getApplication<Application>().getString(R.string.succeed_backup))
        }
    }

    fun backupAndUninstallClicked(apk: ApkInfo) {
        Logger.verbose(logTag, "backupAndUninstallClicked")
        runProgress {
            withContext(Dispatchers.IO) {
                // The backup runs before the uninstall so the APK is copied while it is still
                // installed; if the backup throws, no uninstall is started.
                backupApps(apk)
                EventBus.getDefault().post(AppsChangedEvent())
                startUninstallFor(apk)
                EventBus.getDefault().post(ApksChangedEvent())
            }
            errorMessage.value = Resource(Resource.Status.SUCCESS, getApplication<Application>().getString(R.string.succeed_backup))
        }
    }

    private class ApkSizeComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        override fun compare(first: ApkInfo, second: ApkInfo): Int {
            // Ascending order compares first against second, and descending swaps them. With sizes
            // 10 and 20, ascending gives 10 < 20, returning -1, so the smaller APK comes first;
            // descending compares 20 with 10, returning 1, so the smaller one goes last.
            val value1 = if (ascending) first.apkSize else second.apkSize
            val value2 = if (ascending) second.apkSize else first.apkSize
            return if (value1 < value2) -1 else if (value1 == value2) 0 else 1
        }
    }

    private class LastUpdateComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        override fun compare(first: ApkInfo, second: ApkInfo): Int {
            // Same operand swap as for size, applied to lastUpdate.
            val value1 = if (ascending) first.lastUpdate else second.lastUpdate
            val value2 = if (ascending) second.lastUpdate else first.lastUpdate
            return if (value1 < value2) -1 else if (value1 == value2) 0 else 1
        }
    }

    private class NameComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        override fun compare(first: ApkInfo, second: ApkInfo): Int {
            // A new NaturalOrderComparator is created for every comparison; swapping the arguments
            // gives descending order.
            val comparator = NaturalOrderComparator()
            return if (ascending) {
                comparator.compare(first.appName, second.appName)
            } else {
                comparator.compare(second.appName, first.appName)
            }
        }
    }
}
