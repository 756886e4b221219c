package com.zenvevia.tst.apps

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProviders
import com.zenvevia.tst.apps.app.AppsFrag
import com.zenvevia.tst.apps.app.AppsModel
import com.zenvevia.tst.apps.db.AppDatabase
import com.zenvevia.tst.apps.rating.RatingPrefs
import com.zenvevia.tst.apps.util.ActivityColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

class InstalledTabTest : AppTest() {
    private val page: AppsFrag get() = activity.installedFragment!!

    private fun startWithApps() {
        install("com.example.alpha", "Alpha 10", 3, "3.0", updated = 300)
        install("com.example.beta", "alpha 9", 1, "1.0", updated = 100)
        start()
    }

    private fun popup(name: String, item: Int) = popup(page, name, item)

    @Test
    fun listsInstalledAppsWithTheirBackupsColoured() {
        archive("com.example.beta", "alpha 9", 1, "1.0")
        startWithApps()
        assertTrue(rows(page).containsAll(listOf("Alpha 10", "alpha 9", "App Backup")))
        val backedUp = row(page, "alpha 9")
        assertEquals("V1.0", backedUp.findViewById<TextView>(R.id.v_version).text.toString())
        assertEquals(ActivityColors.getPrimaryColor(app), backedUp.findViewById<TextView>(R.id.v_name).currentTextColor)
        assertEquals(ActivityColors.getSecondaryColor(app), row(page, "Alpha 10").findViewById<TextView>(R.id.v_name).currentTextColor)
    }

    @Test
    fun pullToRefreshReloadsTheList() {
        start()
        install("com.example.gamma", "Gamma", 1, "1.0")
        page.setLoadingState(true)
        waitUntil("reloaded") { rows(page).contains("Gamma") }
    }

    @Test
    fun sortFlipsBetweenAscendingAndDescending() {
        startWithApps()
        menu(R.id.menu_sort)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("name_desc", AppRepository(app).sortUpdatePref().get())
        waitUntil("sorted") { rows(page).first() == "App Backup" }
        assertEquals(listOf("App Backup", "Alpha 10", "alpha 9"), rows(page))
        menu(R.id.menu_sort)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("lastupdate_asc", AppRepository(app).sortUpdatePref().get())
        waitUntil("sorted by date") { rows(page).take(2) == listOf("App Backup", "alpha 9") }
    }

    @Test
    fun searchShowsOnlyMatchingNames() {
        startWithApps()
        val search = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.v_toolbar).menu
            .findItem(R.id.action_filter).actionView as SearchView
        search.setQuery("ALPHA", false)
        later(900)
        waitUntil("filtered") { rows(page).size == 2 }
        assertEquals(setOf("Alpha 10", "alpha 9"), rows(page).toSet())
        search.setQuery("", false)
        later(900)
        waitUntil("all shown") { rows(page).size == 3 }
    }

    @Test
    fun backupCopiesTheApkIntoTheArchive() {
        startWithApps()
        popup("Alpha 10", R.string.backup)
        waitUntil("backup") { toast() == app.getString(R.string.succeed_backup) }
        assertTrue(File(Const.getDefaultBackupApkDir(), "com.example.alpha_3.apk").isFile)
        val saved = offMain { AppDatabase.Companion.getDatabase(app).apkDao().getAll() }
        assertEquals(listOf("Alpha 10"), saved.map { it.appName })
        assertTrue(File(app.filesDir, "icons/com.example.alpha_3.apk.icon").isFile)
        assertEquals(1, RatingPrefs(app).score().get())
        showArchive()
        assertEquals(listOf("Alpha 10"), rows(activity.archivedFragment!!))
    }

    @Test
    fun backupWithoutABackupFolderShowsTheError() {
        val legacy = Const.getDefaultBackupApkDir()
        legacy.deleteRecursively()
        legacy.writeText("not a folder")
        startWithApps()
        popup("Alpha 10", R.string.backup)
        waitUntil("error") { toast() != null }
        assertTrue(toast()!!.startsWith("Can't create"))
    }

    @Test
    fun uninstallAndBackupThenUninstallAskTheSystem() {
        startWithApps()
        popup("Alpha 10", R.string.uninstall)
        waitUntil("uninstall") { nextIntent()?.let { intent -> assertDelete(intent, "com.example.alpha"); true } ?: false }
        popup("alpha 9", R.string.select_to_backup_uninstall)
        waitUntil("backup and uninstall") { nextIntent()?.let { intent -> assertDelete(intent, "com.example.beta"); true } ?: false }
        assertTrue(File(Const.getDefaultBackupApkDir(), "com.example.beta_1.apk").isFile)
    }

    private fun assertDelete(intent: Intent, pkg: String) {
        assertEquals(Intent.ACTION_DELETE, intent.action)
        assertEquals("package:$pkg", intent.dataString)
    }

    @Test
    fun openAndShareStartTheAppAndAChooser() {
        startWithApps()
        val main = android.content.ComponentName("com.example.alpha", "com.example.alpha.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main,
            android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        popup("Alpha 10", R.string.open)
        assertEquals(main, nextIntent()!!.component)
        popup("Alpha 10", R.string.share)
        val chooser = nextIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("com.example.alpha"))
    }

    @Test
    fun selectionModeBacksUpAndUninstallsTheSelectedApps() {
        startWithApps()
        menu(R.id.menu_actionEdit)
        assertTrue(page.isMultiSelect)
        row(page, "Alpha 10").performClick()
        assertEquals("1 / 3", page.actionMode!!.title)
        assertTrue(row(page, "Alpha 10").foreground is ColorDrawable)
        row(page, "Alpha 10").performClick()
        assertEquals("0 / 3", page.actionMode!!.title)
        val menu = page.actionMode!!.menu
        page.actionMode!!.menu.performIdentifierAction(R.id.menu_backup, 0)
        idle()
        assertNull(toast())
        menu.performIdentifierAction(R.id.menu_select_all, 0)
        assertEquals("3 / 3", page.actionMode!!.title)
        menu.performIdentifierAction(R.id.menu_uninstall, 0)
        waitUntil("first uninstall") { nextIntent() != null }
        assertFalse(page.isMultiSelect)
        assertEquals(2, ViewModelProviders.of(page)[AppsModel::class.java].appsToBeUninstalled.size)
        controller.pause().resume()
        waitUntil("next uninstall") { nextIntent() != null }
        assertEquals(1, ViewModelProviders.of(page)[AppsModel::class.java].appsToBeUninstalled.size)
    }

    @Test
    fun selectionModeBacksUpAll() {
        startWithApps()
        row(page, "alpha 9").performLongClick()
        idle()
        assertEquals("1 / 3", page.actionMode!!.title)
        page.actionMode!!.menu.performIdentifierAction(R.id.menu_backup, 0)
        waitUntil("backup") { toast() == app.getString(R.string.succeed_backup) }
        assertTrue(File(Const.getDefaultBackupApkDir(), "com.example.beta_1.apk").isFile)
    }

    /** The fifth backup brings up the rating dialog, two seconds later. */
    private fun backupUntilRating() {
        RatingPrefs(app).score().put(4)
        startWithApps()
        popup("Alpha 10", R.string.backup)
        waitUntil("backup") { toast() == app.getString(R.string.succeed_backup) }
        later(2100)
        waitUntil("rating dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun ratingDialogShowsOnceTheScoreReachesFive() {
        backupUntilRating()
        click(app.getString(R.string.rating_button_rate))
        assertEquals("market://details?id=com.zenvevia.tst.apps", nextIntent()!!.dataString)
        assertTrue(RatingPrefs(app).neverAskAgain().get())
    }

    @Test
    fun noThanksNeverAsksAgain() {
        backupUntilRating()
        click(app.getString(R.string.rating_button_no_thanks))
        assertTrue(RatingPrefs(app).neverAskAgain().get())
        assertEquals(0, com.zenvevia.tst.apps.rating.ApkCounter.create(app).addScore(1))
    }

    @Test
    fun aSecondBlockingProgressReplacesTheFirst() {
        start()
        val progress = ViewModelProviders.of(activity).get(MainModel::class.java).progressState
        progress.value = true to "first"
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        progress.value = true to "second"
        progress.value = false to ""
        assertFalse(first.isShowing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
