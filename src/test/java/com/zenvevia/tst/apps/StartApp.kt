package com.zenvevia.tst.apps

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host: the launcher activity under Robolectric, then prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity_::class.java).setup().get()
        val list = activity.findViewById<ViewPager>(R.id.v_viewpager).getChildAt(0).findViewById<RecyclerView>(R.id.v_grid)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.childCount > 0) break
            Thread.sleep(50)
        }
        val toolbar = activity.findViewById<Toolbar>(R.id.v_toolbar)
        println("toolbar: " + (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.filter { it.isVisible }.joinToString(" | ") { "${it.title}" })
        val tabs = activity.findViewById<TabLayout>(R.id.v_tabs)
        println("tabs: " + (0 until tabs.tabCount).joinToString(" | ") { "${tabs.getTabAt(it)!!.text}" })
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("row: " + listOf(R.id.v_name, R.id.v_version, R.id.v_size).joinToString(" ") { row.findViewById<TextView>(it).text })
        }
    }
}
