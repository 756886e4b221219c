/*
 * Forwards a tap on an APK row to the owning fragment's onApkClick, passing the row's view holder
 * and the APK bound to it.
 */
package com.zenvevia.tst.apps.apk

import android.view.View
import com.zenvevia.tst.apps.apk.ApkListAdapter.ApkViewHolder
import com.zenvevia.tst.apps.apk2.ApkInfo

internal class ApkClickListener constructor(
        private val apk: ApkInfo,
        private val adapter: ApkListAdapter,
        private val holder: ApkViewHolder,
        position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.fragment.onApkClick(holder, apk)
    }

}
