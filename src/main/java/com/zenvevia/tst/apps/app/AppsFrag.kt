/*
 * Shows the installed apps in a grid and turns taps, long presses and the contextual action bar
 * into backup, uninstall, open and share requests. Loading goes from setLoadingState to
 * AppsModel.loadApps; the appsLiveData observer then filters the list by the current query and
 * submits it to the adapter, and also publishes it to the activity-scoped MainModel. MainModel
 * supplies the page, edit-request and search-query streams that end or start selection mode and
 * trigger reloads. Batch uninstalls run from a package queue in AppsModel: the first is started at
 * once and each later one when the fragment resumes.
 */
package com.zenvevia.tst.apps.app

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenvevia.tst.apps.ApksChangedEvent
import com.zenvevia.tst.apps.MainActivity
import com.zenvevia.tst.apps.MainModel
import com.zenvevia.tst.apps.R
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.extensions.logDebug
import com.zenvevia.tst.apps.extensions.logVerbose
import com.zenvevia.tst.apps.extensions.showToast
import com.zenvevia.tst.apps.extensions.valueOrNull
import com.zenvevia.tst.apps.log.Logger
import com.zenvevia.tst.apps.util.AppActions
import com.zenvevia.tst.apps.util.ScreenUtil
import com.zenvevia.tst.apps.util.ViewUtil
import com.zenvevia.tst.apps.rating.RatingUtil
import com.zenvevia.tst.apps.viewmodel.BaseFragment
import com.zenvevia.tst.apps.viewmodel.BaseViewModel
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil
import com.shehabic.droppy.DroppyClickCallbackInterface
import com.shehabic.droppy.DroppyMenuCustomItem
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import kotlinx.android.synthetic.main.fragment_recycler_grid.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.res.DimensionRes

@EFragment(R.layout.fragment_recycler_grid)
open class AppsFrag: BaseFragment() {

    /**
     * Assigned only in configureViews; the list and selection code all goes through it, so any use
     * before the views are set up throws.
     */
    private lateinit var mAdapter: AppListAdapter
    /**
     * Non-null while the contextual bar is shown; finished on every list update and on page
     * changes in selection mode.
     */
    var actionMode: ActionMode? = null

    @Bean
    open lateinit var ratingUtil: RatingUtil

    /**
     * Filled from a dimension resource and passed to ScreenUtil.getScaledWidth when the grid
     * column count is set.
     */
    @DimensionRes
    @JvmField
    protected var gridSpacing: Float = 0f
    /**
     * Set true in onCreateActionMode and false in onDestroyActionMode; decides whether a tap
     * toggles selection or opens the popup.
     */
    var isMultiSelect: Boolean = false
    /**
     * Set by onEvent and consumed in onResume, so an app change seen in the background causes one
     * reload on return.
     */
    private var refreshPending = false
    private val tag = "AppsFrag"

    /**
     * Scoped to the host activity and shared with it; the first access throws if the fragment has
     * no activity.
     */
    private val modelMain by lazy { activity?.let { ViewModelProviders.of(it)[MainModel::class.java]} ?: throw Exception("Invalid Activity") }
    private val model by lazy { ViewModelProviders.of(this)[AppsModel::class.java] }

    companion object {
        fun createFragment(): AppsFrag {
            return ResourcesFragment.builder().build()
        }
    }

    override fun loadData() {
        super.loadData()

        logDebug(this, "lazyLoad: ")
    }

    override fun observeModel() {
        // subscribe to backup progress
        logDebug(this, "observeModel")
        // Each backup progress emission re-runs the rating check.
        model.backupProgress.observe(this, Observer {
            // check if the score needs to be updated
            logVerbose(this, "check scores")
            ratingUtil.checkAndShowRating()
        })

        model.errorMessage.observe(this, Observer {
            showToast(it)
        })

        model.progressing.observe(this, Observer<Boolean> {
            requireView().findViewById<SmoothProgressBar>(R.id.v_progress).visibility = if (it) View.VISIBLE else View.GONE
        })

        // Fires after every load; the result is also stored in MainModel for other screens.
        model.appsLiveData.observe(this, Observer { apps ->
            logDebug(this, "apps updated ${apps.size}")

            modelMain?.apply {
                this.apps = apps
            }
            // при обновлении списка тоже фильтруем
            lifecycleScope.launch {
                // Reads the current LiveData value, not the emitted one. With an empty query the
                // list is used unfiltered.
                var list = model.appsLiveData.value

                if (model.query.isNotEmpty()) {
                    withContext(Dispatchers.IO){
                        logDebug(this@AppsFrag, "filter with ${model.query}")
                        // Case-insensitive substring match on appName, run on the IO dispatcher.
                        // Query "cal" keeps "Calendar" and "Calculator". Apps with a null appName
                        // are dropped whenever a query is set.
                        list = model.appsLiveData.value?.filter { it.appName?.contains(model.query, true) == true }
                    }
                }

                list?.apply {
                    logDebug(this@AppsFrag, "observeModel: submitList $size")
                    // Selection is held by adapter position, so a new list would make the old
                    // positions point at other apps; the mode is closed first.
                    actionMode?.finish()
                    mAdapter.submitList(this)
                }
            }
        })

        model.state.observe(this, Observer { pageStatus ->
            logDebug(this, "pageStatus -> $pageStatus")
            // Any state other than these three falls back to the grid.
            val child = when(pageStatus) {
                BaseViewModel.LoadState.LOADING -> v_loading
                BaseViewModel.LoadState.CONTENT -> v_grid_refresh
                BaseViewModel.LoadState.NO_ITEMS -> v_no_item
                else -> v_grid_refresh
            }

            ViewUtil.showOnlyChild(requireView().findViewById(R.id.v_content), child)
        })

        model.loading.observe(this, Observer<Boolean> {
            // Stops the swipe spinner once loading is false or null; a true value leaves it
            // running.
            if(it != true && requireView().findViewById<SwipeRefreshLayout>(R.id.v_grid_refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.v_grid_refresh).isRefreshing = false
            }

        })

        modelMain?.apply {
            // Switching pages ends selection mode.
            currentPage?.observe(this@AppsFrag, Observer {
                if (isMultiSelect)
                    actionMode?.finish()
            })

            // enter the selection mode on the first page
            editRequest?.observe(this@AppsFrag, Observer {
                // Edit requests only start selection mode while page 0 is current, and only when
                // takeContent returns a value.
                if (modelMain?.currentPage?.valueOrNull() == 0) {
                    it.takeContent()?.let {
                        enterActionMode()
                    }
                }
            })

            queryUpdates?.observe(this@AppsFrag, Observer { query ->

                logDebug(this@AppsFrag, "observeModel: queryText = $query")
                // Only a changed query reloads. The load keeps the cache, and the resulting
                // appsLiveData emission applies the new filter.
                if(query != model.query) {
                    model.query = query
                    setLoadingState(false)
                }
            })
        }
    }

    @AfterViews
    fun configureViews() {
        Logger.verbose(tag, "configureViews")
        mAdapter = AppListAdapter(this)

        v_grid.adapter = mAdapter
        // The column count comes from ScreenUtil.getScaledWidth with 3 and the spacing. The
        // activity!! throws if the fragment is detached.
        v_grid.layoutManager = GridLayoutManager(activity, ScreenUtil.getScaledWidth(
            3, gridSpacing, activity!!
        ))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v_grid.isNestedScrollingEnabled = true
        }

        // Pull-to-refresh bypasses the cache.
        v_grid_refresh.setOnRefreshListener {
            setLoadingState(true)
        }

        // if the no item page is shown, and the user clicks on the no item view
        v_no_item_txt.setOnClickListener {
            setLoadingState(true)
        }

    }

    protected fun enterActionMode() {
        Logger.debug(tag, "enterActionMode")
        // The cast assumes an AppCompatActivity host. The callback sets isMultiSelect when the
        // mode is created.
        actionMode = (activity as AppCompatActivity).startSupportActionMode(ActionModeCallback())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Lets MainActivity reach this fragment; other hosts are skipped.
        if(activity is MainActivity) {
            (activity as MainActivity).installedFragment = this
        }
    }


    /**
     * Delivered through the event bus enabled by useEventBus. It only marks a reload, which then
     * runs in onResume.
     */
    fun onEvent(event: ApksChangedEvent) {

        logDebug(this, "onEvent: $event")
        refreshPending = true
    }

    override fun onResume() {
        super.onResume()
        logVerbose(this, "onResume")
        if (refreshPending) {
            // Cleared before reloading so one event causes one reload.
            refreshPending = false
            setLoadingState(true)
        }

        // this is for uninstallation
        if (!model.appsToBeUninstalled.isEmpty()) {
            val nextPackage: String = model.appsToBeUninstalled.removeAt(0)
            Logger.debug(tag, "To be uninstalled - $nextPackage")
            model.uninstallPackage(nextPackage)
        }
    }

    override fun getLogTag(): String = tag

    override fun useEventBus(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onItemLongClick(holder: AppListAdapter.AppViewHolder, apk: ApkInfo): Boolean {
        logDebug(this, "long click on layoutPosition:${holder.layoutPosition}")

        // Starts selection mode, then selects the pressed item. Returning true consumes the long
        // press.
        enterActionMode()
        mAdapter.selection.select(holder.layoutPosition, true)

        return true
    }


    /**
     * The flag means bypassCache: it is true for pull-to-refresh, empty-view taps and change
     * events, and false for query changes. MainModel is passed as the repository.
     */
    override fun setLoadingState(state: Boolean) {
        logDebug(this, "loadData")
        model.loadApps(bypassCache = state, apkRepository = modelMain)
    }

    fun onItemClick(holder: AppListAdapter.AppViewHolder, apk: ApkInfo) {
        logDebug(this, "click on layoutPosition:${holder.layoutPosition}")

        // In selection mode a tap toggles the item; otherwise it opens the options popup.
        if (isMultiSelect) {
            mAdapter.selection.toggle(holder.layoutPosition)
        } else if (!isMultiSelect) {
            showOptions(holder.containerView, apk)
        }
    }

    /**
     * Shows the options items (backup, uninstall, open, share) in a popup menu.
     * @param view The view which has been tapped and on which the popup menu will be anchored.
     * @param apk The apk which has been chosen for the action.
     */
    private fun showOptions(view: View?, apk: ApkInfo) {
        logDebug(this, "show options")
        activity?.apply {
            DroppyMenuPopup.Builder(this, view)
                .apply {
                    // The version header is added only when a version name is known.
                    if (apk.apkVersionName != null) {
                        val pkgnameItemView = layoutInflater.inflate(R.layout.pkgname_item, null)
                        val pkgVersion = pkgnameItemView.findViewById<TextView>(R.id.v_pkgname)
                        pkgVersion.text = "{cmd-content-save} V" + apk.apkVersionName
                        addMenuItem(DroppyMenuCustomItem(pkgVersion))
                        addSeparator()
                    }
                    addMenuItem(DroppyMenuItem(getString(R.string.backup))) // 0
                    addMenuItem(DroppyMenuItem(getString(R.string.uninstall))) // 1
                    addMenuItem(DroppyMenuItem(getString(R.string.select_to_backup_uninstall))) // 2
                    addSeparator()
                    addMenuItem(DroppyMenuItem(getString(R.string.open))) //3
                    addMenuItem(DroppyMenuItem(getString(R.string.share))) //4
                    setOnClick(DroppyClickCallbackInterface { _, pos ->
                        logDebug(this@AppsFrag, "Clicked on " + apk.appName)

                        // Positions map to the order the action items were added; any other
                        // position does nothing.
                        when (pos) {
                            0 -> backupApp(apk)
                            1 -> uninstallApp(apk)
                            2 -> backupAndUninstallApp(apk)
                            3 -> openApp(apk)
                            4 -> shareApp(apk)
                        }
                    })
                    // The popup is shown right away, not on a later anchor click.
                    triggerOnAnchorClick(false)
                    build().show()

                }
        }
    }

    private fun backupApp(apk: ApkInfo) {
        model.backupClicked(apk)
    }

    private fun uninstallApp(apk: ApkInfo) {
        model.uninstallClicked(apk)
    }

    private fun backupAndUninstallApp(apk: ApkInfo) {
        model.backupAndUninstallClicked(apk)
    }

    private fun openApp(apk: ApkInfo) {
        activity?.apply {
            AppActions.openApp(this, apk)
        }
    }

    private fun shareApp(apk: ApkInfo) {
        activity?.apply {
            AppActions.shareApp(this, apk)
        }
    }

    private inner class ActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {

            // Inflated through Iconics so the action icons are drawn by that library.
            this@AppsFrag.activity?.apply { IconicsMenuInflaterUtil.inflate(menuInflater, this, R.menu.menu_action_mode, menu) }
            isMultiSelect = true
            mode.title = getString(R.string.title_selected)
            // onPrepareActionMode changes nothing and returns true.
            onPrepareActionMode(mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean { return true }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Runs however the mode ends, whether by finish or back, so the flag and the selection
            // are always reset together.
            isMultiSelect = false
            mAdapter.selection.clearSelection()
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

            // Handled before the empty check so that select-all works when nothing is selected.
            if(item.itemId == R.id.menu_select_all)
            {
                Logger.debug(tag, "menu_select_all clicked")
                mAdapter.selection.selectAll()
                return true
            }

            // Backup and uninstall need at least one selected item; with none, the click is
            // consumed and ignored.
            if (mAdapter.selection.selectedPositions().size == 0) {
                Logger.debug(tag, "no item selected. do nothing.")
                return true
            }

            when (item.itemId) {
                R.id.menu_backup -> {
                    Logger.debug(tag, "menu_backup clicked")
                    backupSelected(mode)
                }
                R.id.menu_uninstall -> {
                    uninstallSelected(mode)
                }
            }

            return true
        }

        private fun backupSelected(mode: ActionMode) {
            // Spreads the selected apps into the vararg backupClicked, then ends the mode.
            model.backupClicked(*mAdapter.selection.selectedItems().toTypedArray())

            mode.finish()
        }

        private fun uninstallSelected(mode: ActionMode) {
            Logger.debug(tag, "menu_uninstall clicked")
            // Replaces the queue with the selected packages, skipping null or blank names. The
            // first starts now, and onResume starts the rest one by one.
            model.appsToBeUninstalled.clear()

            for (apk in mAdapter.selection.selectedItems()) {
                if (!apk.packageName.isNullOrBlank()) {
                    model.appsToBeUninstalled.add(apk.packageName!!)
                }
            }

            model.uninstallPackage(model.appsToBeUninstalled.removeAt(0))

            mode.finish()
        }
    }
}
