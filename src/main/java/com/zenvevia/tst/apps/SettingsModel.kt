/*
 * Moves the stored backup files from the current backup folder into a newly chosen folder. It then
 * publishes the backup folder path through folderLiveData for observers.
 */
package com.zenvevia.tst.apps

import android.app.Application
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MutableLiveData
import app.elrerex.com.libsaf.DocumentFileUtil
import com.zenvevia.tst.apps.extensions.log
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.viewmodel.BaseViewModel

class SettingsModel(application: Application) : BaseViewModel(application) {

    private val tag = "SettingsModel"

    val folderLiveData = MutableLiveData<String>()

    override fun getLogTag(): String {
        return tag
    }

    fun changeBackupFolderTo(uri: Uri?, saveFolder: DocumentFile) {
        log(this, "changeBackupFolderTo: $uri -> ${saveFolder.uri}")
        runProgress {
            background {
                // Falls back to the default backup directory when getBackupFolder returns null for
                // the given uri.
                val source = BackupFolder.getBackupFolder(application, uri) ?: BackupFolder.getDefaultBackupDir()
                DocumentFileUtil.moveFiles(application, source, saveFolder)
            }
            // The published path is read back from BackupFolder rather than taken from saveFolder.
            folderLiveData.value = (BackupFolder.getBackupFolderPath(application))
        }
    }
}
