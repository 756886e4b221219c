/*
 * A ViewModel that shows the backed-up APKs and lets the user install or delete them. loadApks
 * reads the repository's backed-up list on a background thread, sets each entry's apkVersionName
 * from the repository's other list, sorts by the saved preference and publishes the result to
 * apks. Installing resolves the backup file and opens it with a package-archive VIEW intent.
 * Deleting removes the file and then republishes apks without that entry.
 */
package com.zenvevia.tst.apps.apk

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import com.zenvevia.tst.apps.Const
import com.zenvevia.tst.apps.ApkRepository
import com.zenvevia.tst.apps.ApksChangedEvent
import com.zenvevia.tst.apps.R
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.extensions.countSafe
import com.zenvevia.tst.apps.extensions.debug
import com.zenvevia.tst.apps.extensions.error
import com.zenvevia.tst.apps.extensions.isFileUri
import com.zenvevia.tst.apps.extensions.valueOrNull
import com.zenvevia.tst.apps.extensions.verbose
import com.zenvevia.tst.apps.log.Logger
import com.zenvevia.tst.apps.resource.Resource
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.util.NaturalOrderComparator
import com.zenvevia.tst.apps.viewmodel.BaseViewModel
import de.greenrobot.event.EventBus
import java.io.File
import java.util.Arrays

class ApksModel(app: Application) : BaseViewModel(app) {

    private val tag = "ApksModel"

    override fun getLogTag(): String = tag

    override fun usesEmptyState(): Boolean {
        // The empty state follows the published list, so it reflects the latest load or delete.
        return apks.countSafe() == 0
    }

    val apks = MutableLiveData<List<ApkInfo>>()
    val appsToBeInstalled = ArrayList<Pair<String, Int>>()

    var query: String = ""

    fun onInstallClicked(apk: ApkInfo) {
        debug(this, "installApkClicked: ${apk.packageName} - ${apk.versionName}")
        installApkClicked(apk.packageName, apk.versionCode)
    }

    private fun launchInstall(packageName: String, version: Int) {
        val apk = BackupFolder.getBackupFile(getApplication(), packageName, version)
        debug(this, "install apk " + apk?.uri?.path)
        // With no backup file or URI, the method returns silently and nothing is launched.
        if (apk?.uri == null) return

        val intent = Intent(Intent.ACTION_VIEW)

        // for Nougat (7.0) and above, install apk with file provider
        var data = apk.uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The authority must match the provider declared in the manifest. URIs of other
            // schemes are passed through unchanged.
            data = if (data.isFileUri()) FileProvider.getUriForFile(getApplication(), "com.zenvevia.tst.apps.provider", File(data.path)) else data
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        try {
            getApplication<Application>().startActivity(intent)
        } catch (ex: ActivityNotFoundException) { // Can't found activity (is that real case?)
            error(this, ex, "can't find install activity to handle. try use file uri.")

            val backupFolder = BackupFolder.getBackupFolderPath(getApplication())
            verbose(this, "installApk: backupFolder is $backupFolder")

            // The fallback rebuilds a plain file URI from the backup folder and the name that
            // Const.fileNameFor gives for this package and version.
            val apkFileUri = Uri.fromFile(File(backupFolder, Const.fileNameFor(packageName, version)))
            apkFileUri?.let {
                debug(this, "installApk: try with uri :$it")
                intent.setDataAndType(it, "application/vnd.android.package-archive")
                getApplication<Application>().startActivity(intent)
            }
        }
    }

    fun installApkClicked(packageName: String?, version: Int) {
        debug(this, "installApkClicked: $packageName - $version")
        // A null package name does nothing at all.
        packageName?.let {pkg->
            runProgress {
                launchInstall(pkg, version)
                // The event is posted even when launchInstall returned early without launching
                // anything.
                EventBus.getDefault().post(ApksChangedEvent())
            }
        }
    }

    fun loadApks(apkRepository: ApkRepository?) {
        runLoad {
            val list = background {
                Logger.debug(getLogTag(), "runLoad apks")
                apkRepository?.let {
                    // If getBackedUpApks returns null, the list falls through to the empty list
                    // below.
                    val sortedList: ArrayList<ApkInfo>? = it.getBackedUpApks(true)?.let {list ->
                        // 获取所有文件中的label
                        val apkList = it.getApks(false)
                        apkList?.let {sys ->
                            list.forEach { info -> info.apkVersionName = findApkLabel(sys, info.packageName) }
                        }
                        // 排序
                        sortApks(list)
                    }
                    // Only a non-null sorted list leaves the block early.
                    if (sortedList != null) return@background sortedList
                }

                // A null repository or no backups gives an empty list, so apks is never set to
                // null here.
                ArrayList<ApkInfo>()
            }

            debug(this, "loaded ${list?.size}")

            apks.value = list
        }
    }

    fun deleteApk(apk: ApkInfo) {
        debug(this, "deleteApkClicked: $apk")
        runProgress(true) {
            val list = background {
                val apkFile = BackupFolder.getBackupFile(getApplication(), apk.packageName, apk.versionCode)
                debug(this, "delete apk file ${apkFile?.uri}")
                // The success message and list update run only when the file existed and its
                // delete returned true.
                if (apkFile?.delete() == true) {
                    debug(this, "delete done.")
                    errorMessage.postValue(Resource(Resource.Status.SUCCESS, getApplication<Application>().getString(R.string._backup_apk_success)))
                    // Every entry whose sourceDir equals the deleted one is dropped. If apks holds
                    // no value, this yields null and the list stays as it is.
                    apks.valueOrNull()?.filter { apk.sourceDir != it.sourceDir }?.toList()?.let { return@background it }
                }
                // Null tells the caller to leave apks unchanged.
                null
            }
            list?.let {
                apks.value = it
            }
        }
    }

    private fun findApkLabel(list: List<ApkInfo>, packageName: String?) : String? {
        if (packageName == null) return null
        // The first entry with the same package wins, and its versionName becomes the label.
        return list.firstOrNull { it.packageName == packageName }?.versionName
    }

    private fun sortApks(list: List<ApkInfo>): ArrayList<ApkInfo> {
        Logger.debug(getLogTag(), "sort Apps")
        // The preference is matched by substring: "lastmodified" is checked first, then "apksize",
        // then "name". If none match, the repository order is kept. The order is ascending only
        // when the value contains "asc".
        val sortOption = repository.sortModifiedPref().get()
        val ascending = sortOption.contains("asc")

        // Sorting a copied array leaves the caller's list untouched.
        val apkList = Arrays.asList(*list.toTypedArray())
        if (sortOption.contains("lastmodified")) {
            apkList.sortWith(SortByDateComparator(ascending))
        } else if (sortOption.contains("apksize")) {
            apkList.sortWith(SortBySizeComparator(ascending))
        } else if (sortOption.contains("name")) {
            apkList.sortWith(SortByNameComparator(ascending))
        }

        return ArrayList(apkList)
    }

    private class SortByNameComparator constructor(private val ascending: Boolean) : Comparator<ApkInfo> {
        override fun compare(a: ApkInfo, b: ApkInfo): Int {
            val comparator = NaturalOrderComparator()
            // Descending order is made by swapping the arguments, not by negating the result.
            return if (ascending)
                comparator.compare(a.appName, b.appName)
            else
                comparator.compare(b.appName, a.appName)
        }
    }

    private class SortBySizeComparator constructor(ascending: Boolean) : Comparator<ApkInfo> {
        private val ascending: Boolean

        init {
            this.ascending = ascending
        }

        override fun compare(a: ApkInfo, b: ApkInfo): Int {
            // Swapping the operands reverses the order. For sizes a=10 and b=20, ascending returns
            // -1 so a comes first, while descending compares 20 with 10 and returns 1.
            val sizeA = if (ascending) a.apkSize else b.apkSize
            val sizeB = if (ascending) b.apkSize else a.apkSize
            return if (sizeA < sizeB) -1 else if (sizeA == sizeB) 0 else 1
        }
    }

    private class SortByDateComparator constructor(ascending: Boolean) : Comparator<ApkInfo> {
        private val ascending: Boolean

        init {
            this.ascending = ascending
        }

        override fun compare(a: ApkInfo, b: ApkInfo): Int {
            // The same swap applies to lastModified, so descending puts the newest backups first.
            val dateA = if (ascending) a.lastModified else b.lastModified
            val dateB = if (ascending) b.lastModified else a.lastModified
            return if (dateA < dateB) -1 else if (dateA == dateB) 0 else 1
        }
    }
}
