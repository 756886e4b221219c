/*
 * Extension and top-level functions that add no logic and pass their receiver as the first
 * argument to the matching static helper. The Activity, Fragment and Uri receivers let callers
 * write uri.isTreeUri() or activity.showToast(resource), while the helper objects do the work.
 */
package com.zenvevia.tst.apps.extensions

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mikepenz.iconics.typeface.IIcon
import com.zenvevia.tst.apps.resource.Resource

// Kotlin forms of the helpers in DialogKt, LiveDataKt, ToastKt and UriKt.

fun <T> LiveData<T>.valueOrNull(): T? = LiveDataKt.valueOrNull(this)

fun <T> LiveData<T>.valueOrDefault(def: T): T = LiveDataKt.valueOrDefault(this, def)

/**
 * The list's element type is passed as Any?, so this works for a list of any element type.
 */
fun <T : List<*>> MutableLiveData<T>.countSafe(): Int = LiveDataKt.countSafe<T, Any?>(this)

fun <T> createLiveData(init: MutableLiveData<T>, value: T): MutableLiveData<T> = LiveDataKt.createLiveData(init, value)

fun Activity.showToast(event: Resource<String>) = ToastKt.showToast(this, event)

fun Fragment.showToast(event: Resource<String>) = ToastKt.showToast(this, event)

/**
 * Plain text is wrapped in a NORMAL Resource so it goes through the same toast path as status
 * events.
 */
fun Activity.showMessage(msg: String) = ToastKt.showToast(this, Resource(Resource.Status.NORMAL, msg))

/**
 * Without an icon, this calls the seven-argument overload with a null icon, 4 and a trailing null.
 * With an icon, it uses the five-argument overload.
 */
fun Activity.showConfirmDialog(msg: CharSequence, title: CharSequence? = null, icon: IIcon? = null, blockPositive: () -> Unit) =
    if (icon == null) DialogKt.showConfirmDialog(this, msg, title, null, blockPositive, 4, null)
    else DialogKt.showConfirmDialog(this, msg, title, icon, blockPositive)

fun Uri.isFileUri(): Boolean = UriKt.isFileUri(this)

fun Uri.isTreeUri(): Boolean = UriKt.isTreeUri(this)

fun Uri.toDocumentFile(context: Context): DocumentFile? = UriKt.toDocumentFile(this, context)
