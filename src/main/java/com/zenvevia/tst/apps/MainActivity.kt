/*
 * Hosts a two-page ViewPager, with installed apps on page 0 and archived APKs on page 1, and
 * routes toolbar actions, search text, permission results and floating-menu clicks to those pages.
 * Most traffic goes through the shared MainModel: user input is written into its LiveData
 * (currentPage, queryUpdates, editRequest), and initContentView observes progressState,
 * statusMessage and currentPage to drive progress, toasts and the FAB menu. Sort choices are
 * stored in preferences, and the matching fragment is then put back into loading state. The
 * fragment fields and the pager are only filled in by initViews, and the menu handlers reach them
 * through safe calls.
 */
package com.zenvevia.tst.apps

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import app.elrerex.com.libsaf.SdcardPermissionHelper
import app.elrerex.com.libsaf.StorageUtil

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvevia.tst.apps.apk.ApksFragment
import com.zenvevia.tst.apps.app.AppsFrag
import com.zenvevia.tst.apps.extensions.*
import com.zenvevia.tst.apps.log.Logger
import com.zenvevia.tst.apps.util.AdBanner
import com.zenvevia.tst.apps.util.AppActions
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.util.ConsentManager
import com.zenvevia.tst.apps.util.FabAnimator
import com.zenvevia.tst.apps.util.IconFactory
import com.zenvevia.tst.apps.viewmodel.BaseActivity
import com.zenvevia.tst.apps.resource.ErrorResource
import com.zenvevia.tst.apps.resource.Event
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil
import com.mikepenz.community_material_typeface_library.CommunityMaterial

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import kotlin.concurrent.thread

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.OnActivityResult
import org.androidannotations.annotations.OptionsItem
import org.androidannotations.annotations.sharedpreferences.Pref

@EActivity(R.layout.activity_main)
open class MainActivity : BaseActivity() {

    /**
     * Holds the two sort preferences as strings of the form key_direction, for example "name_asc",
     * which showSortDialog reads and rewrites.
     */
    @Pref
    protected lateinit var prefs: AppRepository

    /**
     * Its result callback is registered in initViews, and activity results for its request are
     * forwarded from handleSdcardResult.
     */
    @Bean
    lateinit var mLibSAF: SdcardPermissionHelper

    @Bean
    lateinit var consentUtil: ConsentManager

    /* ---------------- ViewPager fragments ---------------- */
    var installedFragment: AppsFrag? = null
    /**
     * Both fragment fields stay null until setupViewPager runs, so callers use safe calls and do
     * nothing before that.
     */
    var archivedFragment: ApksFragment? = null

    /* ---------------- Search state ---------------- */
    private var searchView: SearchView? = null

    /* ---------------- Coroutine search job ---------------- */
    private var searchJob: Job? = null

    private val TAG = "MainAct"
    /**
     * The same code is matched in onRequestPermissionsResult, so the storage request started in
     * askForPermissions is the only one handled there.
     */
    private val REQUEST_CODE = 101

    companion object

    /**
     * Resolved on first access; ViewModelProviders scopes the model to this activity, so it
     * outlives configuration changes.
     */
    private val model: MainModel by lazy {
        ViewModelProviders.of(this).get(MainModel::class.java)
    }

    /* ============================================================
     * Options menu
     * ============================================================ */

    @OptionsItem(R.id.menu_actionEdit)
    fun onEditClicked() {
        logDebug(this, "menu_actionEdit")
        // Only publishes the request; this activity never observes editRequest itself.
        model.editRequest.value = Event(true)
    }

    @OptionsItem(R.id.menu_sort)
    fun showSortDialog() {
        Logger.d(logTag, "menu_sort")

        // Page indices follow the order in which setupViewPager adds fragments: 0 is installed and
        // 1 is archived, and any other value opens no dialog.
        val page = model.currentPage.valueOrDefault(0)
        if (page == 0) {
            val prefOption = prefs.sortUpdatePref().get()
            val items = arrayOf(
                getString(R.string.pref_sort_date),
                getString(R.string.pref_sort_size),
                getString(R.string.pref_sort_name)
            )
            // Indexed in parallel with items, so the tapped row position selects both the label
            // and the stored key.
            val values = arrayOf("lastupdate", "apksize", "name")

            AlertDialog.Builder(this).apply {
                setTitle(R.string.str_sort)
                // The direction flips relative to the previous stored value, even when a different
                // key is picked. For example, a stored "apksize_asc" followed by a tap on the name
                // row stores "name_desc", and a later tap on size stores "apksize_asc".
                setItems(items) { _, which ->
                    val newVal = "${values[which]}_${
                        if (prefOption.contains("asc")) "desc" else "asc"
                    }"
                    prefs.sortUpdatePref().put(newVal)
                    // An exception thrown while switching the fragment to loading becomes an
                    // ErrorResource on statusMessage, which the observer shows as a toast instead
                    // of crashing the click.
                    runCatching { installedFragment?.setLoadingState(true) }
                        .onFailure { model.statusMessage.value = ErrorResource(it.message ?: "Content is not initialized.") }
                }
                create().show()
            }
        } else if (page == 1) {
            // Same flow for the archived tab, but it keeps its own preference and uses a
            // modification-date key instead of the update-date key.
            val prefOption = prefs.sortModifiedPref().get()
            val items = arrayOf(
                getString(R.string.pref_sort_date),
                getString(R.string.pref_sort_size),
                getString(R.string.pref_sort_name)
            )
            val values = arrayOf("lastmodified", "apksize", "name")

            AlertDialog.Builder(this).apply {
                setTitle(R.string.str_sort)
                setItems(items) { _, which ->
                    val newVal = "${values[which]}_${
                        if (prefOption.contains("asc")) "desc" else "asc"
                    }"
                    prefs.sortModifiedPref().put(newVal)

                    runCatching { archivedFragment?.setLoadingState(true) }
                        .onFailure { model.statusMessage.value = ErrorResource(it.message ?: "Content is not initialized.") }
                }
                create().show()
            }
        }
    }

    @OptionsItem(R.id.action_test)
    fun showTestMenu() {
        Logger.d(logTag, "menu_test: ================================")
        // Lists the backup folder on a worker thread so file access stays off the UI thread; a
        // null folder or a null listing simply logs nothing.
        thread(start = true) {
            BackupFolder.getBackupFolder(this)?.listFiles()?.forEach {
                logDebug(this, "menu_test: " + it.name)
            }
        }
    }


    @OptionsItem(R.id.menu_help)
    fun showHelp() {
        Logger.d(logTag, "menu_help")
        AppActions.openUrl(this, "https://help.example/guide")
    }


    /* ============================================================
     * Activity lifecycle
     * ============================================================ */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        IconicsMenuInflaterUtil.inflate(menuInflater, this, R.menu.menu_main, menu)
        // Runs each time the menu is created, so the search view and its listener are rebound
        // whenever the menu is rebuilt.
        setupSearchMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Paired with the track call in initViews.
        AdBanner.ActivityTracker.untrack(this)
        super.onDestroy()
    }

    override fun onPostCreate(b: Bundle?) {
        super.onPostCreate(b)
        // Asks only when AppActions reports that storage permission is needed and it is not
        // already granted.
        if (AppActions.needsStoragePermission()
            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.d(logTag, "We will need to request the permission")
            askForPermissions()
        }
        // The consent refresh runs on every onPostCreate, whatever the permission state.
        consentUtil.updateConsentInfo()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE -> {
                // An empty grantResults array is treated as a denial. On a grant, the archived
                // list is put back into loading state.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.d(logTag, "Permission was granted! ")
                    archivedFragment?.setLoadingState(true)
                    Toasty.success(this, getString(R.string.msg_permission_granted))
                        .show()
                }
                else {
                    Logger.d(logTag, "Permission was denied!")
                    Toasty.error(this, getString(R.string.msg_permission_denied))
                        .show()
                    // A denial closes the activity.
                    finish()
                }
            }
        }
    }

    /* ============================================================
     * LiveData observers
     * ============================================================ */

    override fun initContentView() {
        logDebug(this, "observeModel: ")

        // The pair's first value chooses between showing and hiding the blocking progress, and the
        // second value is passed along when showing.
        model.progressState.observe(this, Observer { state ->
            if (state.first) showBlockingProgress(null, state.second) else hideBlockingProgress()
        })

        model.statusMessage.observe(this, Observer {
            showToast(it)
        })

        model.currentPage.observe(this, Observer { page ->
            logDebug(this, "observeModel: page -> $page")

            if (page == 0) {
                // The FAB menu shows only on the archived page. The hidden check keeps a repeated
                // page value from replaying the animation.
                if (!v_fab.isMenuHidden) v_fab.hideMenu(true)
            } else if (page == 1) {
                if (v_fab.isMenuHidden) v_fab.showMenu(true)
            }
        })
    }

    /* ============================================================
     * Settings & permissions
     * ============================================================ */

    @OptionsItem(R.id.action_settings)
    fun openSettings() {
        Logger.d(logTag, "action_settings: ")

        SettingsActivity.Companion.start(this)
    }

    override fun getLogTag(): String = TAG

    /**
     * The dialog cannot be cancelled and has only an OK button, so the system request goes out
     * only after the user taps OK. The answer comes back through onRequestPermissionsResult with
     * REQUEST_CODE.
     */
    protected fun askForPermissions() {
        Logger.d(logTag, "askForPermissions: ")

        if (AppActions.needsStoragePermission()) {
            val builder = MaterialStyledDialog.Builder(this)
            builder.setDescription(R.string.msg_request_storage_permission)
            builder.setIcon(IconFactory.createDefaultIcon(this, CommunityMaterial.Icon.cmd_check_all))
            builder.setCancelable(false)
            builder.setPositiveText(android.R.string.ok)
            builder.onPositive(MaterialDialog.SingleButtonCallback { dialog: MaterialDialog, which: DialogAction ->
                Logger.d(logTag, "clicked request for permission dialog")
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE)
            })
            builder.withIconAnimation(false)
            builder.withDivider(true)
            builder.withButtons(DialogAction.POSITIVE)
            builder.show()
        }
    }

    /**
     * Runs after the layout is injected. Toasty is configured first so that later toasts use the
     * custom font, and the pager is wired only when the layout contains one.
     */
    @AfterViews
    fun initViews() {
        setupToasty()
        setSupportActionBar(v_toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setLogo(R.drawable.ic_toolbar)
        }
        setupFab()
        mLibSAF.setCallback(sdcardPermissionCallback)
        AdBanner.ActivityTracker.track(this)
        if (v_viewpager != null) {
            setupViewPager(v_viewpager)
            v_tabs.setupWithViewPager(v_viewpager)
        }
    }

    /* ============================================================
     * Search (Toolbar SearchView)
     * ============================================================ */


    private fun setupSearchMenu(menu: Menu) {
        // Assumes the menu resource defines this item with a SearchView as its action view; the
        // cast throws otherwise.
        val item: MenuItem = menu.findItem(R.id.action_filter)
        searchView = item.actionView as SearchView
        searchView?.queryHint = ""
        searchView?.setOnQueryTextListener(searchListener)

        item.setOnActionExpandListener(MenuExpandListener())

        val testMenuItem: MenuItem = menu.findItem(R.id.action_test)
        // The test action is visible only when debug logging is enabled.
        testMenuItem.isVisible = Logger.debugEnabled
    }

    private val searchListener = object : SearchView.OnQueryTextListener {

        // Returning false leaves submit handling to the SearchView's default behaviour.
        override fun onQueryTextSubmit(query: String): Boolean = false

        override fun onQueryTextChange(newText: String): Boolean {
            val q = newText

            // Text equal to the model's current query is ignored, so re-setting the same text
            // neither restarts nor cancels the pending job. Otherwise the model's query updates at
            // once, but queryUpdates gets the value only after the debounce.
            if (q != model.currentQuery()) {
                model.updateQuery(q)

                // Cancel previous search job
                searchJob?.cancel()

                // Debounce: publish the query only if it is still the current one after the delay
                searchJob = lifecycleScope.launch(Dispatchers.Main) {
                    // For example, typing "a" then "b" within 800 ms cancels the job for "a", and
                    // only "ab" is published, once, after 800 ms of quiet.
                    delay(800)
                    if (q == model.currentQuery()) {
                        model.queryUpdates.value = q
                    }
                }
            }
            // Returning true marks every text change as handled here.
            return true
        }
    }

    /* ============================================================
     * Adapters
     * ============================================================ */

    class PagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * The two lists grow together in addFragment, so one position indexes both the page and
         * its title.
         */
        private val mFragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        fun addFragment(fragment: Fragment, title: String) {
            mFragments.add(fragment)
            titles.add(title)
        }

        override fun getItem(position: Int): Fragment = mFragments[position]
        override fun getCount(): Int = mFragments.size
        override fun getPageTitle(position: Int): CharSequence? = titles[position]
    }

    /* ============================================================
     * ViewPager
     * ============================================================ */

    private fun setupViewPager(viewPager: ViewPager) {
        // Fragments are added in a fixed order, which defines the page indices that the sort
        // dialog and the currentPage observer depend on.
        val adapter = PagerAdapter(supportFragmentManager)

        installedFragment = AppsFrag.createFragment()
        installedFragment?.let { adapter.addFragment(it, getString(R.string.installed)) }

        archivedFragment = ApksFragment.newInstance()
        archivedFragment?.let { adapter.addFragment(it, getString(R.string.archived)) }

        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // The page is written only when it differs from the stored value, so observers are
                // not re-triggered by the same page.
                val prev = model.currentPage.value
                if (prev == null || position != prev) {
                    model.currentPage.value = position
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /* ============================================================
     * Library SAF
     * ============================================================ */

    private val sdcardPermissionCallback = object : SdcardPermissionHelper.ResultCallback {
        override fun onGranted(uri: Uri?, newUri: Uri) {
            Logger.d(logTag, "onSucceed: sdcard permission granted.")

            // Reports the granted SD card access with the SD card label appended.
            showMessage(getString(R.string.msg_permission_granted) + " - " + getString(R.string.sdcard))

            // Closes the FAB menu with animation once access is granted.
            v_fab?.close(true)
        }

        override fun onCancel() {
            Logger.d(logTag, "onCancelled: cancelled request for sdcard permission.")
        }
    }

    /**
     * Results for this request code go to the SAF helper, which then reports through
     * sdcardPermissionCallback. Below Lollipop the result is ignored.
     */
    @OnActivityResult(32011)
    fun handleSdcardResult(resultCode: Int, intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLibSAF.handleActivityResult(resultCode, intent)
        }
    }

    private fun setupFab() {
        v_fab.setClosedOnTouchOutside(true)
        FabAnimator.animateIconToggle(v_fab)
        // The menu starts hidden without animation and is revealed by the currentPage observer
        // when page 1 is selected.
        v_fab.hideMenu(false)
        setupDownloadFab()
        setupSdcardFab()
    }

    private fun setupSdcardFab() {
        val sdcardPath = StorageUtil.getRemovableSdcardPath(this)
        val hasSdcard = sdcardPath != null
        Logger.d(logTag, "setupFabMenu: has sdcard? $hasSdcard")

        // The backup button is shown only when a removable card is found and AppActions enables SD
        // card backup. Its icon and click handler are attached whenever a card exists.
        v_menu_backup_to_sdcard.visibility = if (AppActions.isSdcardBackupEnabled() && hasSdcard) {
            View.VISIBLE
        } else View.GONE

        if (hasSdcard) {
            v_menu_backup_to_sdcard.setImageDrawable(
                IconFactory.createSizedIcon(this, CommunityMaterial.Icon.cmd_micro_sd, 5)
            )
            v_menu_backup_to_sdcard.setOnClickListener {
                Logger.d(logTag, "onClick: v_menu_backup_to_sdcard")

                val message = getString(R.string.backup_deprecated)
                // Confirming opens the settings screen. The FAB menu closes at once, without
                // waiting for the dialog.
                showConfirmDialog(
                    message,
                    icon = CommunityMaterial.Icon.cmd_information_outline
                ) {
                    logDebug(this, "setupMenu_backupToSdcard: ok.")
                    SettingsActivity.Companion.start(this)
                }
                v_fab.close(false)
            }
        }
    }

    private fun setupDownloadFab() {
        v_menu_download.setImageDrawable(
            IconFactory.createSizedIcon(this, CommunityMaterial.Icon.cmd_cloud_download, 3)
        )
        v_menu_download.setOnClickListener {
            Logger.d(logTag, "onClick: v_menu_download")
            // Clears downloads on the archived page; before the pager is set up this does nothing.
            archivedFragment?.resetDownloads()
            v_fab.close(false)
        }
    }

    private fun setupToasty() {
        // Any failure while loading the font or applying the config is logged, and toasts keep
        // their default style.
        try {
            val config = Toasty.Config.getInstance()
            val typeface = ResourcesCompat.getFont(this, R.font.toast_font)
            if (typeface != null) {
                config.setToastTypeface(typeface)
            }
            config.setTextSize(14)
            config.apply()
        } catch (e: Throwable) {
            logError(this, e, "failed to setup toasty.")
        }
    }

    /**
     * Deliberately empty; the ready signal needs no handling in this activity.
     */
    override fun onContentReady(ready: Boolean) {}

}
