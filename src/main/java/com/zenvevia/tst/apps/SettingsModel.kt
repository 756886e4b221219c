package com.zenvevia.tst.apps

import android.app.Application
import android.net.Uri
import androidx.lifecycle.w
import app.elrerex.com.libsaf.i
import b.e.a.a_2
import com.zenvevia.tst.apps.extensions.log
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.viewmodel.BaseViewModel

class SettingsModel(application: Application) : BaseViewModel(application) {

    private val tag2 = "SettingsModel"

    val folderLiveData = w<String>()

    override fun getTag(): String {
        return tag2
    }

    fun changeBackupFolderTo(uri: Uri?, saveFolder: a_2) {
        log(this, "changeBackupFolderTo: $uri -> ${saveFolder.d()}")
        runProgress {
            background {
                val source = BackupFolder.getBackupFolder(application, uri) ?: BackupFolder.getDefaultBackupDir()
                i.a(application, source, saveFolder)
            }
            folderLiveData.b(BackupFolder.getBackupFolderPath(application))
        }
    }
}
