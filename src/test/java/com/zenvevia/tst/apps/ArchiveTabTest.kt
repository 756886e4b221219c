package com.zenvevia.tst.apps

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.github.clans.fab.FloatingActionMenu
import com.zenvevia.tst.apps.apk.ApksFragment
import com.zenvevia.tst.apps.db.AppDatabase
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

class ArchiveTabTest : AppTest() {
    private val page: ApksFragment get() = activity.archivedFragment!!
    private lateinit var alpha: File

    private fun startWithBackups() {
        alpha = archive("com.example.alpha", "Alpha", 2, "2.0").apply { setLastModified(200_000) }
        archive("com.example.beta", "Beta", 1, "1.0").setLastModified(100_000)
        install("com.example.alpha", "Alpha", 3, "3.0")
        start()
        showArchive()
    }

    private fun popup(name: String, item: Int) = popup(page, name, item)

    @Test
    fun listsTheBackupsImportedFromTheLegacyFolder() {
        startWithBackups()
        assertEquals(listOf("Alpha", "Beta"), rows(page))
        val version = row(page, "Alpha").findViewById<TextView>(R.id.v_version).text.toString()
        assertTrue(version, version.endsWith("V2.0"))
        assertEquals("V1.0", row(page, "Beta").findViewById<TextView>(R.id.v_version).text.toString())
        assertEquals("${alpha.length()} B", row(page, "Alpha").findViewById<TextView>(R.id.v_size).text.toString())
        assertEquals(2, offMain { AppDatabase.Companion.getDatabase(app).apkDao().getAll() }.size)
        assertTrue(File(app.filesDir, "icons/com.example.alpha_2.apk.icon").isFile)
    }

    @Test
    fun emptyArchiveShowsTheNoItemView() {
        start()
        showArchive()
        rows(page)
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.v_no_item).visibility)
        archive("com.example.beta", "Beta", 1, "1.0")
        page.requireView().findViewById<View>(R.id.v_no_item_txt).performClick()
        waitUntil("reloaded") { rows(page) == listOf("Beta") }
    }

    @Test
    fun sortAndSearchTheArchive() {
        startWithBackups()
        menu(R.id.menu_sort)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("lastmodified_asc", AppRepository(app).sortModifiedPref().get())
        waitUntil("oldest first") { rows(page) == listOf("Beta", "Alpha") }
        val search = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.v_toolbar).menu
            .findItem(R.id.action_filter).actionView as SearchView
        search.setQuery("alp", false)
        later(900)
        waitUntil("filtered") { rows(page) == listOf("Alpha") }
    }

    @Test
    fun installOpensTheBackupThroughTheFileProvider() {
        startWithBackups()
        popup("Alpha", R.string.menu_archive)
        waitUntil("install") { nextIntent()?.let { assertInstall(it, alpha); true } ?: false }
        File(alpha.parentFile, "com.example.beta_1.apk").delete()
        popup("Beta", R.string.menu_archive)
        idle()
        assertNull(nextIntent())
    }

    private fun assertInstall(intent: Intent, apk: File) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.zenvevia.tst.apps.provider", intent.data!!.authority)
        assertArrayEquals(apk.readBytes(), app.contentResolver.openInputStream(intent.data!!)!!.readBytes())
    }

    @Test
    fun downloadWithoutWifiTellsSo() {
        startWithBackups()
        wifi(false)
        popup("Alpha", R.string.menu_download)
        assertEquals(app.getString(R.string.wifi_not_connected), toast())
    }

    @Test
    fun downloadServesTheBackupsOverWifiUntilStopped() {
        startWithBackups()
        wifi(true)
        popup("Alpha", R.string.menu_download)
        val dialog = ShadowDialog.getLatestDialog()
        val hint = dialog.findViewById<TextView>(R.id.download_hint).text.toString()
        assertTrue(hint, hint.endsWith("http://" + com.zenvevia.tst.apps.util.AppActions.getLocalIp() + ":9999"))
        assertTrue(dialog.findViewById<TextView>(R.id.package_list).text.contains("com.example.alpha_2.apk"))
        assertArrayEquals(alpha.readBytes(), URL("http://127.0.0.1:9999/com.example.alpha_2.apk").readBytes())
        assertEquals(404, (URL("http://127.0.0.1:9999/missing.apk").openConnection() as HttpURLConnection).responseCode)
        click(app.getString(android.R.string.cancel))
        try {
            URL("http://127.0.0.1:9999/").readBytes()
            throw AssertionError("the server still answers")
        } catch (expected: ConnectException) {
        }
    }

    @Test
    fun downloadWhenThePortIsTakenIsNotAvailable() {
        startWithBackups()
        wifi(true)
        ServerSocket(9999).use {
            popup("Alpha", R.string.menu_download)
            assertTrue(toast()!!.startsWith(app.getString(R.string.download_not_available)))
        }
    }

    @Test
    fun shareAndSendOfferTheBackupFiles() {
        startWithBackups()
        popup("Alpha", R.string.menu_share)
        val shared = nextIntent()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uris = shared.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(1, uris.size)
        assertArrayEquals(alpha.readBytes(), app.contentResolver.openInputStream(uris[0])!!.readBytes())
        row(page, "Beta").performLongClick()
        page.actionMode!!.menu.performIdentifierAction(R.id.menu_select_all, 0)
        page.actionMode!!.menu.performIdentifierAction(R.id.menu_send, 0)
        val sent = nextIntent()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(2, sent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun deleteAsksThenRemovesTheBackup() {
        startWithBackups()
        popup("Alpha", R.string.menu_delete)
        click(app.getString(android.R.string.ok))
        waitUntil("deleted") { toast() == app.getString(R.string._backup_apk_success) }
        assertFalse(alpha.exists())
        waitUntil("row removed") { rows(page) == listOf("Beta") }
    }

    @Test
    fun selectionModeInstallsTheSelectedOneAfterAnother() {
        startWithBackups()
        menu(R.id.menu_actionEdit)
        assertTrue(page.actionModeEnabled)
        page.actionMode!!.menu.performIdentifierAction(R.id.menu_install, 0)
        idle()
        assertNull(nextIntent())
        page.actionMode!!.menu.performIdentifierAction(R.id.menu_select_all, 0)
        assertEquals("2 / 2", page.actionMode!!.title)
        page.actionMode!!.menu.performIdentifierAction(R.id.menu_install, 0)
        waitUntil("first install") { nextIntent()?.let { assertInstall(it, alpha); true } ?: false }
        assertFalse(page.actionModeEnabled)
        controller.pause().resume()
        waitUntil("second install") { nextIntent()?.let { assertInstall(it, File(alpha.parentFile, "com.example.beta_1.apk")); true } ?: false }
    }

    @Test
    fun fabShowsOnTheArchivePageOnly() {
        val card = sdcard()
        start()
        val fab = activity.findViewById<FloatingActionMenu>(R.id.v_fab)
        assertTrue(fab.isMenuHidden)
        showArchive()
        assertFalse(fab.isMenuHidden)
        val sdcardButton = activity.findViewById<View>(R.id.v_menu_backup_to_sdcard)
        assertTrue(sdcardButton.visibility != View.GONE)
        sdcardButton.performClick()
        idle()
        assertTrue(card.isDirectory)
        click(app.getString(android.R.string.ok))
        assertEquals(SettingsActivity_::class.java.name, nextIntent()!!.component!!.className)
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.v_viewpager).currentItem = 0
        idle()
        assertTrue(fab.isMenuHidden)
    }
}
