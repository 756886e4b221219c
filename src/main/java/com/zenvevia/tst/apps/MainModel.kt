package com.zenvevia.tst.apps

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zenvevia.tst.apps.apk2.ApkInfo
import com.zenvevia.tst.apps.resource.Event
import com.zenvevia.tst.apps.resource.Resource

/**
 * The main screen's state, shared by both tabs: the shown page, the request to enter the selection mode,
 * the search query, status messages and the blocking progress.
 */
class MainModel(app: Application) : ApkRepository(app) {

    val currentPage = MutableLiveData(0)

    val editRequest = MutableLiveData<Event<Boolean>>()

    /** The search query once it has stayed the same for a while. */
    val queryUpdates = MutableLiveData<String>()

    val statusMessage = MutableLiveData<Resource<String>>()

    val progressState = MutableLiveData<Pair<Boolean, String>>()

    /** The list the current tab loaded last. */
    var apps: List<ApkInfo>? = null

    private var query = ""

    fun currentQuery(): String = query

    fun updateQuery(q: String) {
        query = q
    }
}
