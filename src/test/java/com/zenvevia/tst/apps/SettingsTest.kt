package com.zenvevia.tst.apps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import com.google.ads.consent.ConsentInformation
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.zenvevia.tst.apps.extensions.UriKt
import com.zenvevia.tst.apps.log.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.io.File

class SettingsTest : AppTest() {
    private lateinit var settings: SettingsActivity_

    private fun openSettings(): SettingsActivity.SettingsFragment {
        start()
        menu(R.id.action_settings)
        settings = Robolectric.buildActivity(SettingsActivity_::class.java, nextIntent()).setup().get()
        idle()
        return settings.supportFragmentManager.findFragmentById(R.id.content) as SettingsActivity.SettingsFragment
    }

    private fun pick(fragment: SettingsActivity.SettingsFragment, result: Int, data: Intent?) {
        fragment.findPreference<Preference>("archive_folder")!!.performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.md_buttonDefaultPositive).performClick()
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        shadowOf(settings).receiveResult(picker.intent, result, data)
        idle()
    }

    @Test
    fun settingsOpenWithTheirToolbarAndPreferences() {
        val fragment = openSettings()
        assertEquals(app.getString(R.string.title_activity_settings), settings.findViewById<Toolbar>(R.id.v_toolbar).title)
        assertTrue(fragment.findPreference<Preference>("archive_folder")!!.isVisible)
        assertTrue(fragment.findPreference<Preference>("send_feedback")!!.isVisible)
        assertFalse(fragment.findPreference<Preference>("change_privacy_settings")!!.isVisible)
        assertEquals(Const.getDefaultBackupApkDir().path, fragment.findPreference<Preference>("archive_folder")!!.summary)
        settings.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun choosingAnArchiveFolderMovesTheBackupsIntoIt() {
        val storage = File(app.cacheDir, "storage").apply { mkdirs() }
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(StorageVolume("primary", storage, storage,
            "Internal", true, false, true, false, false, 0, Process.myUserHandle(), null, null, "mounted"))
        TreeProvider.register(storage)
        File(storage, "Backups").mkdirs()
        val backup = archive("com.example.alpha", "Alpha", 2, "2.0")
        val fragment = openSettings()
        pick(fragment, Activity.RESULT_OK, Intent().setData(TreeProvider.tree("Backups")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        val moved = File(storage, "Backups/app_backup/com.example.alpha_2.apk")
        waitUntil("moved") { moved.isFile && !backup.exists() }
        waitUntil("summary") { fragment.findPreference<Preference>("archive_folder")!!.summary == File(storage, "Backups/app_backup").path }
        settings.finish()
        showArchive()
        assertEquals(listOf("Alpha"), rows(activity.archivedFragment!!))
    }

    @Test
    fun aFolderOffTheStorageVolumesIsRefused() {
        val fragment = openSettings()
        val refused = app.getString(R.string._libsaf_incorrect_dir) + ": "
        pick(fragment, Activity.RESULT_OK, Intent().setData(TreeProvider.tree("Backups")))
        assertEquals(refused, toast())
        val document = DocumentsContract.buildDocumentUri(TreeProvider.AUTHORITY, "primary:street")
        pick(fragment, Activity.RESULT_OK, Intent().setData(document))
        assertEquals(refused, toast())
        assertEquals("", app.getSharedPreferences("LibSAFPrefs", 0).getString("selectedFolderTreeUriWithPermissions", ""))
        assertNull(UriKt.toDocumentFile(document, app))
    }

    @Test
    fun aCancelledPickChangesNothing() {
        val fragment = openSettings()
        pick(fragment, Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string._libsaf_operation_cancelled), toast())
        assertEquals("", app.getSharedPreferences("LibSAFPrefs", 0).getString("selectedFolderTreeUriWithPermissions", ""))
    }

    @Test
    fun feedbackOpensAnEmailChooser() {
        val fragment = openSettings()
        fragment.findPreference<Preference>("send_feedback")!!.performClick()
        val email = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun consentIsAskedAtStartAndAgainFromThePrivacySettings() {
        ConsentInformation.getInstance(app).setLocationInEea(true)
        openSettings()
        val prefs = AppRepository(app)
        assertTrue(prefs.isConsentRequired().get())
        click(app.getString(R.string.consent_non_personalized))
        assertTrue(prefs.showNonPersonalAds().get())
        settings.recreate()
        val privacy = (settings.supportFragmentManager.findFragmentById(R.id.content) as SettingsActivity.SettingsFragment)
            .findPreference<Preference>("change_privacy_settings")!!
        assertTrue(privacy.isVisible)
        privacy.performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.md_buttonDefaultPositive).performClick()
        assertFalse(prefs.showNonPersonalAds().get())
    }

    @Test
    fun storagePermissionGrantedReloadsAndDeniedCloses() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            start()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        click(app.getString(android.R.string.ok))
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        archive("com.example.alpha", "Alpha", 2, "2.0")
        activity.onRequestPermissionsResult(101, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(app.getString(R.string.msg_permission_granted), toast())
        showArchive()
        waitUntil("reloaded") { rows(activity.archivedFragment!!) == listOf("Alpha") }
        activity.onRequestPermissionsResult(101, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.msg_permission_denied), toast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun helpOpensTheGuideAndTheTestMenuNeedsDebugLogging() {
        start()
        val toolbar = activity.findViewById<Toolbar>(R.id.v_toolbar)
        assertFalse(toolbar.menu.findItem(R.id.action_test).isVisible)
        menu(R.id.menu_help)
        assertEquals("https://help.example/guide", nextIntent()!!.dataString)
        Logger.debugEnabled = true
        try {
            archive("com.example.alpha", "Alpha", 2, "2.0")
            activity.invalidateOptionsMenu()
            idle()
            assertTrue(toolbar.menu.findItem(R.id.action_test).isVisible)
            menu(R.id.action_test)
            waitUntil("test menu log") { ShadowLog.getLogsForTag("MainAct").any { it.msg == "menu_test: com.example.alpha_2.apk" } }
        } finally {
            Logger.debugEnabled = false
        }
    }

    @Test
    fun theBannerShowsWithTheNonPersonalisedExtraAndLeavesOnDestroy() {
        AppRepository(app).showNonPersonalAds().put(true)
        start()
        val ads = activity.findViewById<LinearLayout>(R.id.ad_layout)
        val banner = ads.getChildAt(0) as AdView
        assertEquals("1", banner.lastRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
        controller.pause().stop().destroy()
        assertEquals(0, ads.childCount)
    }

    @Test
    fun sdcardAccessGuidesToTheCardsRoot() {
        val card = sdcard()
        start()
        val granted = app.getString(R.string.msg_permission_granted) + " - " + app.getString(R.string.sdcard)
        activity.mLibSAF.showPermissionDialog()
        idle()
        val guide = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string._libsaf_gd_title), guide.findViewById<TextView>(R.id.md_title).text)
        click(app.getString(android.R.string.ok))
        assertFalse(guide.isShowing)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(32011, picker.requestCode)
        val wrong = android.net.Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3ADCIM")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(wrong))
        idle()
        assertEquals(app.getString(R.string._libsaf_incorrect_dir) + ": " + File(card, "DCIM").path, toast())
        val error = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.v_error_msg).text.toString()
        assertTrue(error, error.endsWith(app.getString(R.string._libsaf_do_not_select_subfolder)))
        click(app.getString(android.R.string.cancel))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val root = android.net.Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(root))
        idle()
        assertEquals(root.toString(), app.getSharedPreferences("LibSAFPrefs", 0).getString("treeUriWithPermissions", ""))
        assertEquals(granted, toast())
    }
}
