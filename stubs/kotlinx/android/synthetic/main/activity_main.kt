// Stand-in for the view accessors that the Kotlin Android Extensions plugin would generate for
// res/layout/activity_main.xml (no compiler plugin runs here): each finds its view by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.tabs.TabLayout
import com.zenvevia.tst.apps.R

val Activity.v_toolbar: Toolbar get() = findViewById(R.id.v_toolbar)
val Activity.v_tabs: TabLayout get() = findViewById(R.id.v_tabs)
val Activity.v_viewpager: ViewPager get() = findViewById(R.id.v_viewpager)
val Activity.v_fab: FloatingActionMenu get() = findViewById(R.id.v_fab)
val Activity.v_menu_download: FloatingActionButton get() = findViewById(R.id.v_menu_download)
val Activity.v_menu_backup_to_sdcard: FloatingActionButton get() = findViewById(R.id.v_menu_backup_to_sdcard)
