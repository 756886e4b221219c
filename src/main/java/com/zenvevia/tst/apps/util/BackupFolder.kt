/*
 * Works out where backed-up APKs live and which of them still exist on storage. The folder is an
 * app_backup directory inside a user-picked document tree when one is selected, and otherwise the
 * default backup directory wrapped as a file-backed DocumentFile. APK records come from the app
 * database through apkDao. getBackedUpApks keeps only those records whose file names appear in the
 * folder listing. Some users have no selected folder, files in the default folder and an empty
 * database; for them it first scans the .apk files, inserts their info, saves icons and then
 * rereads the database.
 */
package com.zenvevia.tst.apps.util

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.elrerex.com.libsaf.FolderSelectBean
import app.elrerex.com.libsaf.StorageUtil
import com.zenvevia.tst.apps.Const
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.db.AppDatabase
import com.zenvevia.tst.apps.extensions.Tagged
import com.zenvevia.tst.apps.extensions.debug
import com.zenvevia.tst.apps.extensions.toDocumentFile
import com.zenvevia.tst.apps.extensions.verbose
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.io.IOException

object BackupFolder : Tagged {
    override fun getLogTag() = "BackupFolderUtil"


    private fun upgradeLegacyApks(context: Context) {
        debug(this, "upgradeNonDbUser: ")
        // A null listing or a null result from loadBackedUpApps skips the lets and ends in the
        // IOException below.
        Const.getDefaultBackupApkDir().listFiles()?.filter { FilenameUtils.isExtension(it.name, "apk") }?.toTypedArray()?.let { apkFiles ->
            ApkUtil.loadBackedUpApps(context, *apkFiles)
        }?.let {
            saveApks(context, it)
            debug(this, "upgradeNonDbUser: insert db finished.")
            ApkUtil.saveIcons(context, it)
            debug(this, "upgradeNonDbUser: saved apk icons.")
        } ?: throw IOException("Failed to upgrade from old version.")
    }

    fun getDefaultBackupDir(): DocumentFile {
        return DocumentFile.fromFile(Const.getDefaultBackupApkDir())
    }

    fun getAllApks(activity: Context): List<ApkInfo> {
        return AppDatabase.Companion.getDatabase(activity).apkDao().getAll()
    }

    fun getCustomFolder(activity: Context): DocumentFile? {
        return FolderSelectBean.create(activity).selectedFolderUri?.let {
            DocumentFile.fromTreeUri(activity, it)
        }
    }

    fun getBackupFolder(ctx: Context): DocumentFile? {
        val apkFolderBean = FolderSelectBean.create(ctx)
        return getBackupFolder(ctx, apkFolderBean.selectedFolderUri)
    }

    fun getBackupFolder(ctx: Context, folder: Uri?): DocumentFile? {
        var baseFolderDoc = folder?.toDocumentFile(ctx)
        if (baseFolderDoc == null) {
            return getDefaultBackupDir()
        }
        // Picking either app_backup itself or its parent leads to the same folder. Otherwise an
        // existing app_backup child is used, or one is created, and a null from createDirectory is
        // passed on to the caller.
        if (baseFolderDoc.name == "app_backup") {
            return baseFolderDoc
        } else {
            var returnValue = baseFolderDoc.listFiles().firstOrNull { it.isDirectory && it.name == "app_backup" }
            if (returnValue != null) {
                return returnValue
            } else {
                return baseFolderDoc.createDirectory("app_backup")
            }
        }
    }

    fun getBackupFolderPath(activity: Context): String {
        getCustomFolder(activity)?.let {
            var path = StorageUtil.uriToFile(activity, it.uri)?.absolutePath
            if (path == null) {
                path = it.uri.toString()
            }
            verbose(this, "customFolder.name is ${it.name}, path:${path}, same?:${it.name == "app_backup"}")
            // Mirrors getBackupFolder without touching storage: a picked /sdcard/Download gives
            // /sdcard/Download/app_backup, while a picked app_backup folder gives its own path.
            // When uriToFile yields nothing, the tree Uri string is used as the base.
            return path + if (it.name == "app_backup") "" else "/app_backup"
        }

        return Const.getDefaultBackupApkDir().absolutePath
    }

    fun getBackupFile(context: Context, packageName: String, versionCode: Int): DocumentFile? {
        return getBackupFolder(context)?.let {
            // Uses the same Const.fileNameFor naming that getBackedUpApks matches against, and
            // returns null when either the folder or the file is missing.
            it.findFile(Const.fileNameFor(packageName, versionCode))
        }
    }

    fun saveApks(activity: Context, apks: List<ApkInfo>) {
        AppDatabase.Companion.getDatabase(activity).apkDao().insert(apks)
    }

    fun getBackedUpApks(context: Context): List<ApkInfo> {
        // Having no selected folder means backups are expected in the default directory.
        var isLegacyUser = !FolderSelectBean.create(context).hasSelectedFolder()
        var backupDir = getBackupFolder(context)?.let { dir ->
            dir.listFiles()?.mapNotNull { it.name }
        }
        var allApkInfos = getAllApks(context)
        // Migration runs only when all three hold: no selected folder, a non-empty listing and no
        // database records.
        if (isLegacyUser && !backupDir.isNullOrEmpty() && allApkInfos.isNullOrEmpty()) {
            // in this case, we should do our best to migrate old versions.
            debug(this, "getAndVerifyBackedupApps: old user using /sdcard/ibu/backup and have some archived apks.")
            upgradeLegacyApks(context)
            allApkInfos = getAllApks(context)
        }
        // Keeps only records whose expected file name is in the listing, so a null listing keeps
        // nothing. For example, three records and a folder holding one matching name return one
        // record.
        return ArrayList<ApkInfo>().apply {
            for (apkInfo in allApkInfos) {
                if (backupDir?.contains(Const.fileNameFor(apkInfo)) == true) {
                    // It exists
                    add(apkInfo)
                }
            }
        }
    }

    fun getIconFile(app: Context, pinfo: ApkInfo): File {
        // Icons are stored under Const.getIconDir, named after the APK's backup file name plus
        // .icon, whatever backup folder is chosen.
        return File(Const.getIconDir(app), Const.fileNameFor(pinfo) + ".icon")
    }
}
