package com.zenvevia.tst.apps

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import org.robolectric.util.ReflectionHelpers
import com.zenvevia.tst.apps.apk.ApksModel
import com.zenvevia.tst.apps.app.AppsFrag
import com.zenvevia.tst.apps.app.AppsModel
import com.zenvevia.tst.apps.db.AppDatabase
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Starts the app as its launcher would, and reads and drives its screens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var activity: MainActivity_
    lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity_>

    fun start(): MainActivity_ {
        controller = Robolectric.buildActivity(MainActivity_::class.java).setup()
        activity = controller.get()
        waitUntil("installed list") { activity.installedFragment?.view != null && !loading(activity.installedFragment!!) }
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main thread's clock run on, for delayed work. */
    fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))

    fun waitUntil(what: String, done: () -> Boolean) {
        repeat(400) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what (last toast: ${toast()})")
    }

    private fun loading(page: androidx.fragment.app.Fragment) = ViewModelProviders.of(page)
        .get(if (page is AppsFrag) AppsModel::class.java else ApksModel::class.java).loading.value == true

    /** The app's singletons outlive a test here: the database, the view-model factory, the file provider's roots, the event bus subscribers. */
    @After
    fun stop() {
        if (this::controller.isInitialized && !activity.isDestroyed) controller.pause().stop().destroy()
        AppDatabase.getInstance()?.close()
        AppDatabase.setInstance(null)
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    fun grid(page: androidx.fragment.app.Fragment): RecyclerView = page.requireView().findViewById(R.id.v_grid)

    /** The names in the rows of a page, once its load has ended. */
    fun rows(page: androidx.fragment.app.Fragment): List<String> {
        waitUntil("list loaded") { !loading(page) }
        val grid = grid(page)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.v_name).text.toString() }
    }

    fun row(page: androidx.fragment.app.Fragment, name: String): View {
        rows(page)
        val grid = grid(page)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.v_name).text == name }
    }

    /** Taps a row, then an item of the popup menu it opens. */
    fun popup(page: androidx.fragment.app.Fragment, name: String, item: Int) {
        row(page, name).performClick()
        idle()
        click(app.getString(item))
    }

    fun showArchive() {
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.v_viewpager).currentItem = 1
        idle()
    }

    fun menu(id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    /** Clicks the view showing this text in the activity's window or its newest dialog. */
    fun click(text: String) {
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.window?.decorView, activity.window.decorView)
        val view = roots.firstNotNullOfOrNull { find(it, text) }
        assertNotNull("no view shows '$text'", view)
        var clickable: View = view!!
        while (!clickable.isClickable && clickable.parent is View) clickable = clickable.parent as View
        clickable.performClick()
        idle()
    }

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text && view.isShown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Runs off the main thread, as Room asks. */
    fun <T> offMain(block: () -> T): T {
        var result: T? = null
        kotlin.concurrent.thread { result = block() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun nextIntent(): Intent? = shadowOf(app).nextStartedActivity

    /** An apk file made by aapt from a manifest of the package. */
    fun makeApk(dir: File, pkg: String, versionCode: Int, versionName: String, label: String): File {
        val work = File(app.cacheDir, "apk-$pkg-$versionCode").apply { mkdirs() }
        File(work, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg"
              android:versionCode="$versionCode" android:versionName="$versionName">
              <application android:label="$label"/></manifest>""")
        dir.mkdirs()
        val apk = File(dir, Const.fileNameFor(pkg, versionCode))
        val aapt = ProcessBuilder("aapt", "package", "-f", "-M", File(work, "AndroidManifest.xml").path,
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path).inheritIO().start()
        check(aapt.waitFor() == 0) { "aapt failed" }
        return apk
    }

    /** Installs a package whose apk the test made. */
    fun install(pkg: String, label: String, versionCode: Int, versionName: String, updated: Long = 0): File {
        val apk = makeApk(File(app.cacheDir, "installed"), pkg, versionCode, versionName, label)
        val info = PackageInfo()
        info.packageName = pkg
        info.versionName = versionName
        info.versionCode = versionCode
        info.lastUpdateTime = updated
        info.applicationInfo = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            sourceDir = apk.path
        }
        shadowOf(app.packageManager).installPackage(info)
        return apk
    }

    fun wifi(connected: Boolean) {
        val type = if (connected) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** A removable SD card, as the storage manager lists it. */
    fun sdcard(): File {
        val root = File(app.cacheDir, "sdcard").apply { mkdirs() }
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(StorageVolume("public:1", root, root,
            "SD card", false, true, false, true, false, 0, Process.myUserHandle(), null, "1234-5678", "mounted"))
        return root
    }

    /** A backup in the legacy folder, as older versions of the app left them. */
    fun archive(pkg: String, label: String, versionCode: Int, versionName: String): File =
        makeApk(Const.getDefaultBackupApkDir(), pkg, versionCode, versionName, label)
}
