/*
 * Forwards a long press on an APK row to the fragment's onApkLongClick with the row's holder and
 * APK. It returns that result, which tells Android whether the press was consumed.
 */
package com.zenvevia.tst.apps.apk

import android.view.View
import com.zenvevia.tst.apps.apk.ApkListAdapter.ApkViewHolder
import com.zenvevia.tst.apps.apk2.ApkInfo

internal class ApkLongClickListener constructor(private val apk: ApkInfo,
                                                private val adapter: ApkListAdapter,
                                                private val holder: ApkViewHolder,
                                                position: Int) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        return adapter.fragment.onApkLongClick(holder, apk)
    }

}
