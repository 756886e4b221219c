/*
 * Binds each ApkInfo into a row of the app list, showing its name, version, icon and size, with
 * text colours that reflect whether a backup exists and matches the installed version. Rows are
 * diffed by ListItemDiffCallback. SelectionHelper tracks the selected positions and reports the
 * count to the fragment's action mode title. Taps and long presses go back to the fragment, which
 * decides whether multi-select is active.
 */
package com.zenvevia.tst.apps.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenvevia.tst.apps.R
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.util.ActivityColors
import com.zenvevia.tst.apps.util.SelectionHelper
import com.zenvevia.tst.apps.view.ForegroundConstraintLayout
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.list_item_app.*

class AppListAdapter(
    val fragment: AppsFrag
) : ListAdapter<ApkInfo, AppListAdapter.AppViewHolder>(ListItemDiffCallback()) {

    // A single overlay instance is shared as the foreground of every selected row.
    private val highlightDrawable = ColorDrawable(Color.parseColor("#550099CC"))
    val selection = SelectionHelper<ApkInfo, AppViewHolder>(this)
    // White remains the fallback if the fragment has no activity when the adapter is built.
    private var primaryColor: Int = Color.WHITE
    private var secondaryColor: Int = Color.WHITE
    private var accentColor: Int = Color.WHITE

    init {
        fragment.activity?.run {
            primaryColor = ActivityColors.getPrimaryColor(this)
            secondaryColor = ActivityColors.getSecondaryColor(this)
            accentColor = ContextCompat.getColor(this, R.color.accent)
        }
        // Shows the number of selected items in the action mode
        selection.setSelectionListener { count ->
            fragment.actionMode?.title = "$count / $itemCount"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item = getItem(position)
        val versionName = item.apkVersionName
        val hasBackup = versionName != null
        // A backup version of "2.0" against an installed "2.0" gives primary version text, while
        // "1.9" gives accent. A null backup version means no backup, so the name uses the
        // secondary colour and the version uses accent.
        val upToDate = hasBackup && versionName.equals(item.versionName, ignoreCase = true)

        holder.v_name.text = item.appName
        holder.v_name.setTextColor(if (hasBackup) primaryColor else secondaryColor)

        holder.v_version.text = "V" + item.versionName
        holder.v_version.setTextColor(if (upToDate) primaryColor else accentColor)

        holder.v_icon.setImageDrawable(item.icon)

        val size = item.sizeStr
        // Holders are recycled, so visibility must be restored in both branches.
        if (size.isNullOrBlank()) {
            holder.v_size.visibility = View.GONE
        } else {
            holder.v_size.visibility = View.VISIBLE
            holder.v_size.text = item.sizeStr ?: ""
        }

        (holder.containerView as ForegroundConstraintLayout).foreground = if (fragment.isMultiSelect && selection.isSelected(position)) highlightDrawable else null

        // Listeners are replaced on every bind so they capture the current item, not one from an
        // earlier binding of this holder.
        holder.containerView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return fragment.onItemLongClick(holder, item)
            }
        })

        holder.containerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.onItemClick(holder, item)
            }
        })
    }

    // LayoutContainer lets the synthetic ids such as v_name resolve against containerView.
    class AppViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
