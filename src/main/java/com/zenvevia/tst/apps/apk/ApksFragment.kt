/*
 * Fragment that shows the backed-up apks in a grid and acts on them one at a time from a popup or
 * in bulk from an action mode: install, download over Wi-Fi, share and delete. Loads go through
 * ApksModel.loadApks, which also receives the activity-scoped MainModel. The fragment observes the
 * model's apks, state, loading, progress and error LiveData and redraws from them. MainModel
 * supplies the shared search query, page changes and edit requests, and gets the latest list back
 * in its apps field. A download starts an HttpServer on port 9999 over the backup folder. The
 * server stays up until the dialog button is pressed, another server is started, or the fragment
 * is destroyed.
 */
package com.zenvevia.tst.apps.apk

import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvevia.tst.apps.AppsChangedEvent
import com.zenvevia.tst.apps.MainActivity
import com.zenvevia.tst.apps.MainModel
import com.zenvevia.tst.apps.R
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.extensions.debugLog
import com.zenvevia.tst.apps.extensions.isFileUri
import com.zenvevia.tst.apps.extensions.isTreeUri
import com.zenvevia.tst.apps.extensions.showConfirmDialog
import com.zenvevia.tst.apps.extensions.showToast
import com.zenvevia.tst.apps.extensions.valueOrNull
import com.zenvevia.tst.apps.extensions.verboseLog
import com.zenvevia.tst.apps.log.Logger
import com.zenvevia.tst.apps.util.AppActions
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.util.FeedbackUtil
import com.zenvevia.tst.apps.util.HttpServer
import com.zenvevia.tst.apps.util.IconFactory
import com.zenvevia.tst.apps.util.NetworkUtil
import com.zenvevia.tst.apps.util.ScreenUtil
import com.zenvevia.tst.apps.util.SpannableBuilder
import com.zenvevia.tst.apps.util.ViewUtil
import com.zenvevia.tst.apps.viewmodel.BaseFragment
import com.zenvevia.tst.apps.viewmodel.BaseViewModel.LoadState
import com.zenvevia.tst.apps.resource.Resource
import app.elrerex.com.libsaf.StorageUtil
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil
import com.shehabic.droppy.DroppyClickCallbackInterface
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.fragment_apk.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.SystemService
import org.androidannotations.annotations.res.DimensionRes

@EFragment(R.layout.fragment_apk)
open class ApksFragment : BaseFragment() {

    /**
     * This is created in configureViews, and being lateinit, any use before that throws.
     */
    private lateinit var mAdapter: ApkListAdapter

    /**
     * This value is filled from a dimension resource and passed to ScreenUtil with the base count
     * 3 to work out the grid's column count.
     */
    @DimensionRes
    @JvmField
    protected var gridSpacing: Float = 0f

    /**
     * This is an injected system service. When it is null, downloadApks skips the Wi-Fi check.
     */
    @SystemService
    @JvmField
    var connectivityManager: ConnectivityManager? = null

    /**
     * onResume checks and clears this flag, then reloads the list.
     */
    private var pendingReload = false
    /**
     * This is true from onCreateActionMode until onDestroyActionMode. While it is true, a click
     * toggles selection instead of opening the popup, and a page change finishes the action mode.
     */
    var actionModeEnabled = false
    /**
     * An AppsChangedEvent sets this and the next loadData clears it, so the event causes one later
     * reload rather than an immediate one.
     */
    private var needsReload = false

    var actionMode: ActionMode? = null

    override fun getLogTag(): String = "ApksFrag"

    /**
     * This model is scoped to the activity, so it is shared with the other tabs. The lazy block
     * throws on first read if the fragment has no activity, so it must first be read while
     * attached.
     */
    private val modelMain: MainModel? by lazy {
        activity?.let {
            ViewModelProviders
                .of(it)
                .get(MainModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }
    /**
     * This model is scoped to this fragment, so its list, query and install queue belong to this
     * tab only.
     */
    private val model: ApksModel by lazy {
        ViewModelProviders
            .of(this)
            .get(ApksModel::class.java)
    }

    private var lazyLoadEnabled = true

    private var httpServer: HttpServer? = null

    /**
     * Event delivery, which AppsChangedEvent relies on, is tied to lazyLoadEnabled.
     */
    override fun useEventBus() = lazyLoadEnabled

    /**
     * This reloads only if an AppsChangedEvent arrived since the last load. The flag is cleared
     * first, so a repeat call does nothing.
     */
    override fun loadData() {
        super.loadData()
        debugLog("lazyLoad: ")
        if (needsReload) {
            needsReload = false
            setLoadingState(true)
        }

    }

    override fun observeModel() {

        debugLog("observeModel")
        model.errorMessage.observe(this, { showToast(it) })
        model.progressing.observe(this, { v_progress.visibility = if (it) View.VISIBLE else View.GONE })
        // Each new list goes to MainModel.apps. It is then filtered on a background dispatcher by
        // a case-insensitive match of model.query against appName, and an app with no name never
        // matches. For example, the query "cam" keeps "Camera" and drops an app whose name is
        // null. An empty query skips the filter. Any open action mode is finished before
        // submitList because its selected positions may no longer point at the same items.
        model.apks.observe(this, { apks ->
            debugLog("apps updated " + apks.size)
            modelMain?.apps = apks
            lifecycleScope.launch {
                var items: List<ApkInfo>? = model.apks.value
                if (model.query.isNotEmpty()) {
                    withContext(Dispatchers.Default) {
                        debugLog("filter with " + model.query)
                        items = model.apks.value?.filter { it.appName?.contains(model.query, true) ?: false }
                    }
                }
                items?.let {
                    debugLog("observeModel: submitList " + it.size)
                    actionMode?.finish()
                    mAdapter.submitList(it)
                }
            }

        })
        // One child of v_content stays visible. LOADING shows v_loading, NO_ITEMS shows v_no_item,
        // and CONTENT or any other state shows the swipe-refresh grid.
        model.state.observe(this, { pageStatus ->
            debugLog("pageStatus -> $pageStatus")

            val nextView = when(pageStatus) {
                LoadState.LOADING -> {
                    v_loading
                }
                LoadState.CONTENT -> {
                    v_grid_refresh
                }
                LoadState.NO_ITEMS -> {
                    v_no_item
                }
                else -> {
                    v_grid_refresh
                }
            }
            ViewUtil.showOnlyChild(v_content, nextView)
        })
        // This stops the swipe-refresh spinner once loading ends; a null value counts as not
        // loading.
        model.loading.observe(this, { loading ->
            if (loading != true) {
                if (v_grid_refresh.isRefreshing) {
                    v_grid_refresh.isRefreshing = false
                }
            }
        })
        // Switching tabs ends any selection, so it does not linger on a list that is no longer
        // shown.
        modelMain?.currentPage?.observe(this, {
            if (actionModeEnabled) {
                actionMode?.finish()
            }
        })
        // Edit requests act only while page 1 is current. When takeContent gives null, no action
        // mode starts.
        modelMain?.editRequest?.observe(this, { enable ->
            if (modelMain?.currentPage?.valueOrNull() == 1) {
                enable.takeContent()?.let {
                    enterActionMode()
                }
            }
        })
        // The reload happens only when the query differs from the one already stored. The new
        // query is saved on the model before loading because the apks observer filters with
        // model.query.
        modelMain?.queryUpdates?.observe(this, { query ->
            debugLog("observeModel: queryText = $query")

            if (query != model.query) {
                model.query = query
                setLoadingState(false)
            }
        })
    }

    @AfterViews
    fun configureViews() {
        Logger.verbose(logTag, "configureViews")
        mAdapter = ApkListAdapter(this)
        v_grid.setAdapter(mAdapter)
        // The column count comes from the base 3, the spacing and the activity. activity!! throws
        // if this runs while detached.
        val columns = ScreenUtil.getScaledWidth(3, gridSpacing, activity!!)
        v_grid.setLayoutManager(GridLayoutManager(activity, columns))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) v_grid.setNestedScrollingEnabled(true)
        // A swipe and a tap on the empty-list text both reload through setLoadingState.
        v_grid_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setLoadingState(true)
            }
        })
        v_no_item_txt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                setLoadingState(true)
            }
        })
    }

    /**
     * With no apks, the dialog shows the server URL, and the file list ends in a period instead of
     * names.
     */
    fun resetDownloads() {
        downloadApks()
    }

    protected fun enterActionMode() {
        Logger.debug(logTag, "enterActionMode")
        // The cast throws unless the host is an AppCompatActivity. The mode is kept so other
        // handlers can finish it, and its callback sets actionModeEnabled.
        actionMode = (activity as AppCompatActivity).startSupportActionMode(ActionModeCallback())

    }

    @Throws(IOException::class)
    fun startFileService() {
        Logger.debug(logTag, "startFileSvc")
        stopFileService()
        val act = activity ?: throw IOException("Activity is null")
        val bf = BackupFolder.getBackupFolder(act)
        val rootFolder = bf?.uri ?: throw IOException("Backup folder is null")
        httpServer = when {
            rootFolder.isFileUri() -> HttpServer(9999, File(rootFolder.path))
            rootFolder.isTreeUri() -> HttpServer(9999, StorageUtil.uriToFile(act, rootFolder) ?: throw IOException("Backup folder is unknown - $rootFolder"))
            else -> throw IOException("Backup folder is unknown - $rootFolder")
        }
    }


    /**
     * This registers the fragment as MainActivity's archivedFragment. The safe cast ignores any
     * other host.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? MainActivity)?.archivedFragment = this
    }

    /**
     * This stops the file server so it does not outlive the fragment.
     */
    override fun onDestroy() {
        stopFileService()
        super.onDestroy()
    }

    /**
     * The event only marks the list stale; the reload waits for loadData.
     */
    fun onEvent(event: AppsChangedEvent) {
        debugLog("onEvent: $event")
        needsReload = true
    }

    override fun onResume() {
        super.onResume()
        verboseLog("onResume")
        if (pendingReload) {
            pendingReload = false
            setLoadingState(true)
        }
        // Each resume installs one queued app. For example, after selecting three apps for
        // install, the first installs at once and the other two install on the next two resumes.
        if (model.appsToBeInstalled.size > 0) {
            val toBeInstalled = model.appsToBeInstalled.removeAt(0)
            Logger.debug(logTag, "To be installed - " + toBeInstalled)
            model.installApkClicked(toBeInstalled.first, toBeInstalled.second)
        }

    }

    fun stopFileService() {
        Logger.debug(logTag, "stopFileSvc")
        httpServer?.stop()
    }

    /**
     * A long click starts the action mode and selects the pressed item in one step. Returning true
     * consumes the click.
     */
    fun onApkLongClick(holder: ApkListAdapter.ApkViewHolder, apk: ApkInfo): Boolean {
        enterActionMode()
        mAdapter.selectionTracker.select(holder.layoutPosition, true)
        return true
    }

    /**
     * Each call asks ApksModel to load, passing the shared MainModel.
     */
    override fun setLoadingState(loading: Boolean) {
        debugLog("loadData")
        model.loadApks(modelMain)
    }

    private fun createDownloadDialogView(vararg apk: ApkInfo): View {
        val url = StringBuffer()
        // The port in this URL must match the 9999 that startFileService gives HttpServer. The
        // host is the device's local IP.
        url.append("http://").append(AppActions.getLocalIp()).append(":9999")
        val fileNames = StringBuffer()
        for (apkInfo in apk) {
            // The list shows only the last path part of each apk's sourceDir, one per line.
            fileNames.append(File(apkInfo.sourceDir).name)
            fileNames.append("\n")
        }
        val dialogView = layoutInflater.inflate(R.layout.view_download_dialog, null)
        val downloadHintView = dialogView.findViewById<TextView>(R.id.download_hint)
        val itemListView = dialogView.findViewById<TextView>(R.id.package_list)
        val hint = SpannableBuilder(this.getString(R.string.prepare_download_hint_pc) + "\n")
        hint.applySpans(url, UnderlineSpan(), StyleSpan(Typeface.BOLD), ForegroundColorSpan(Color.parseColor("#3F51B5")), RelativeSizeSpan(1.1f))
        downloadHintView.text = hint
        val fileList = SpannableBuilder(this.getString(R.string.download_file_list))
        // With no apks, the list text ends in a period instead of file names.
        if (apk.isNotEmpty()) {
            fileList.append("\n")
            fileList.applySpans(fileNames.toString(), StyleSpan(Typeface.BOLD), ForegroundColorSpan(Color.parseColor("#3F51B5")), RelativeSizeSpan(1.1f))
        } else {
            fileList.append(".")
        }
        itemListView.text = fileList
        return dialogView
    }

    /**
     * Without Wi-Fi it shows an error toast and stops, because the URL points at a local address.
     * An IOException from the server start goes to model.errorMessage, and no dialog appears.
     */
    fun downloadApks(vararg apk: ApkInfo) {
        connectivityManager?.let {
            if (!NetworkUtil.isWifiConnected(it)) {
                Logger.debug(logTag, "No wifi connected")
                showToast(Resource(Resource.Status.ERROR, getString(R.string.wifi_not_connected)))
                return
            }
        }
        try {
            startFileService()
            showDownloadDialog(*apk)
        } catch (e: IOException) {
            model.errorMessage.value = Resource(Resource.Status.ERROR, getString(R.string.download_not_available) + ": " + e.message)
            return
        }

    }

    /**
     * In action mode a click toggles the item's selection; otherwise it opens the item's popup.
     */
    fun onApkClick(holder: ApkListAdapter.ApkViewHolder, apk: ApkInfo) {
        debugLog("click on " + holder.layoutPosition)
        if (actionModeEnabled) {
            mAdapter.selectionTracker.toggle(holder.layoutPosition)
            return
        }
        if (!actionModeEnabled) {
            showPopupMenu(holder.containerView, apk)
        }

    }

    private fun showPopupMenu(view: View, apk: ApkInfo) {
        val builder = DroppyMenuPopup.Builder(activity, view)
        builder.addMenuItem(DroppyMenuItem(getString(R.string.menu_archive)))
        builder.addMenuItem(DroppyMenuItem(getString(R.string.menu_download)))
        builder.addMenuItem(DroppyMenuItem(getString(R.string.menu_share)))
        builder.addMenuItem(DroppyMenuItem(getString(R.string.menu_delete)))
        // The handler picks by index, so the order of the addMenuItem calls must match these
        // branches: 0 calls installApk, 1 downloads, 2 shares, and 3 asks before deleting.
        builder.setOnClick(object : DroppyClickCallbackInterface {
            override fun call(view: View, i: Int) {
                Log.d("Clicked on ", i.toString() + " on " + apk.appName)
                when (i) {
                    0 -> {
                        Logger.debug(logTag, "Install")
                        installApk(apk)
                    }
                    1 -> {
                        Logger.debug(logTag, "Download")
                        downloadApks(apk)
                    }
                    2 -> shareApk(apk)
                    3 -> {
                        Logger.debug(logTag, "Delete")
                        confirmDeleteApk(apk)
                    }
                }
            }
        })
        builder.triggerOnAnchorClick(false)
        builder.build().show()
    }

    /**
     * The apk is deleted only after the user confirms. Nothing happens if the fragment is
     * detached.
     */
    private fun confirmDeleteApk(apk: ApkInfo) {
        activity?.let { act ->
            val string = act.getString(R.string.ask_for_confirm)
            act.showConfirmDialog(string) {
                debugLog("clickDeleteApk: ")
                model.deleteApk(apk)
            }
        }
    }

    private fun installApk(apk: ApkInfo) {
        model.onInstallClicked(apk)
    }

    private fun shareApk(apk: ApkInfo) {
        activity?.let {
            FeedbackUtil.shareItem(it, apk)
        }
    }

    /**
     * The dialog cannot be cancelled, so its single button, labelled with the platform's cancel
     * text, is the way out, and it stops the server.
     */
    private fun showDownloadDialog(vararg apks: ApkInfo) {
        Logger.debug(logTag, "showDownloadDialog")
        activity?.let {
            val builder = MaterialStyledDialog.Builder(it)
                    .setTitle(R.string.menu_download)
                    .setCustomView(createDownloadDialogView(*apks))
                    .setIcon(IconFactory.createDefaultIcon(it, CommunityMaterial.Icon.cmd_download))
                    .setCancelable(false)
                    .setPositiveText(android.R.string.cancel)

            builder.onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                Logger.debug(logTag, "clicked stop httpd")
                stopFileService()
            })
            builder.withIconAnimation(false)
            builder.withDivider(false)
            builder.show()

        }
    }

    private inner class ActionModeCallback : ActionMode.Callback {
        /**
         * This runs however the mode ends, so the flag and the selection are always reset
         * together.
         */
        override fun onDestroyActionMode(mode: ActionMode): Unit {
            actionModeEnabled = false
            mAdapter.selectionTracker.clearSelection()
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            activity?.let {
                IconicsMenuInflaterUtil.inflate(it.menuInflater, it, R.menu.cab_apps, menu)
            }
            actionModeEnabled = true
            // onCreateActionMode sets the flag before this call.
            onPrepareActionMode(mode, menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

            val itemId = item.itemId
            if (itemId == R.id.menu_select_all) {
                Logger.debug(logTag, "menu_select_all clicked")
                mAdapter.selectionTracker.selectAll()
                return true
            }
            // Select all is handled before this check so it works with nothing selected. Every
            // other action needs at least one selected item.
            if (mAdapter.selectionTracker.selectedPositions().size == 0) {
                Logger.debug(logTag, "no item selected. do nothing.")
                return true
            }
            if (itemId == R.id.menu_install) {
                Logger.debug(logTag, "menu_install clicked")

                // Clearing the queue makes a new bulk install replace any unfinished one. Items
                // with a null or blank package name are skipped. The first app installs at once,
                // and onResume pops the rest, one per resume.
                model.appsToBeInstalled.clear()

                mAdapter.selectionTracker.selectedItems().forEach {
                    if (!it.packageName.isNullOrBlank()) {
                        model.appsToBeInstalled.add(Pair(it.packageName!!, it.versionCode))
                    }
                }

                if (model.appsToBeInstalled.size > 0) {
                    val info = model.appsToBeInstalled.removeAt(0)
                    model.installApkClicked(info.first, info.second)
                }
                actionMode?.finish()
            } else if (itemId == R.id.menu_download) {
                Logger.debug(logTag, "menu_download clicked")
                // This downloads all selected items in one dialog and one server start.
                downloadApks(*mAdapter.selectionTracker.selectedItems().toTypedArray())
                actionMode?.finish()
            } else if (itemId == R.id.menu_send) {
                Logger.debug(logTag, "menu_send clicked")
                activity?.let {
                    FeedbackUtil.shareItems(it, mAdapter.selectionTracker.selectedItems())
                }
                actionMode?.finish()
            }
            return true
        }
    }

    companion object {
        fun newInstance(): ApksFragment {
            // This returns the ConnectivityFragment built by its builder, not a plain
            // ApksFragment.
            return ConnectivityFragment.builder().build()
        }
    }
}
