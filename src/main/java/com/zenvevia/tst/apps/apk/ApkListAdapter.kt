/*
 * Binds ApkInfo entries to rows that show the name, version, size and icon, and highlights
 * selected rows while the fragment's action mode is on. ListAdapter diffs submitted lists with
 * ContentDiffCallback. Each bind attaches click and long-click listeners that hand the holder and
 * APK back to the fragment. SelectionHelper tracks the selected positions, and its listener writes
 * the selected count into the action mode title.
 */
package com.zenvevia.tst.apps.apk

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenvevia.tst.apps.R
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.util.ActivityColors
import com.zenvevia.tst.apps.util.BackupFolder
import com.zenvevia.tst.apps.util.SelectionHelper
import com.zenvevia.tst.apps.view.ForegroundConstraintLayout
import com.bumptech.glide.Glide
import com.mikepenz.iconics.view.IconicsTextView
import kotlinx.android.extensions.LayoutContainer

class ApkListAdapter constructor(frag: ApksFragment) : ListAdapter<ApkInfo, ApkListAdapter.ApkViewHolder>(ContentDiffCallback()) {

    val fragment: ApksFragment = frag
    /**
     * These colors stay -1 if the fragment has no activity at construction time, because the init
     * block only fills them inside activity?.let.
     */
    private var selectedColor = -1
    private var normalColor = -1
    private var alternateColor = -1

    private val highlightDrawable = ColorDrawable(Color.parseColor("#550099CC"))

    val selectionTracker = SelectionHelper<ApkInfo, ApkViewHolder>(this)

    init {
        fragment.activity?.let {
            selectedColor = ActivityColors.getSelectedColor(it)
            normalColor = ActivityColors.getNormalColor(it)
            alternateColor = ContextCompat.getColor(it, R.color.material_cyan_500)
        }
        // On each selection change the action mode title becomes the count over itemCount; for
        // example, 3 selected of 12 gives "3 / 12". Nothing happens while actionMode is null.
        selectionTracker.setSelectionListener {
            fragment.actionMode?.title = "$it / $itemCount"
        }
    }

    override fun onBindViewHolder(holder: ApkViewHolder, position: Int) {
        val apk = getItem(position)
        holder.containerView.setOnLongClickListener(ApkLongClickListener(apk, this, holder, position))
        holder.containerView.setOnClickListener(ApkClickListener(apk, this, holder, position))
        val hasApkVersion = apk.apkVersionName != null
        // True only when apkVersionName equals versionName, ignoring case. A null apkVersionName
        // gives false.
        val isUpToDate = apk?.apkVersionName?.equals(apk?.versionName, ignoreCase = true) ?: false

        val tvApkName = holder.itemView.findViewById<TextView>(R.id.v_name)
        tvApkName.text = apk.appName
        tvApkName.setTextColor(if (hasApkVersion) selectedColor else normalColor)

        val tvApkVersion = holder.itemView.findViewById<IconicsTextView>(R.id.v_version)
        val sb = StringBuffer()
        // The text is an optional download icon token followed by a V-prefixed version. With an
        // apkVersionName present, versionName "1.2" gives "{cmd-download} V1.2", while "V1.2"
        // keeps its single V.
        if (hasApkVersion) sb.append("{cmd-download} ")
        apk.versionName?.let {
            if (!apk.versionName!!.startsWith("V")) {
                sb.append("V")
            }
            sb.append(apk.versionName)
        }
        tvApkVersion.text = sb.toString()
        tvApkVersion.setTextColor(if (isUpToDate) selectedColor else alternateColor)

        val tvApkSize = holder.itemView.findViewById<TextView>(R.id.v_size)
        // The size view is hidden when apkSize is zero or negative.
        if (apk.apkSize > 0) {
            tvApkSize.visibility = View.VISIBLE
            tvApkSize.text = apk.sizeStr
        } else {
            tvApkSize.visibility = View.GONE
        }

        val iconImageView = holder.itemView.findViewById<ImageView>(R.id.v_icon)
        fragment.context?.let {
            // Icon loading is skipped when fragment.context is null.
            Glide.with(it).load(BackupFolder.getIconFile(it, apk)).into(iconImageView)
        }

        (holder.containerView as ForegroundConstraintLayout).setForeground(if (fragment.actionModeEnabled && selectionTracker.isSelected(position)) highlightDrawable else null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApkViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.apk_row_layout, parent, false)
        return ApkViewHolder(view)
    }

    class ApkViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
