// Stand-in for the view accessors that the Kotlin Android Extensions plugin would generate for
// res/layout/fragment_apk.xml (no compiler plugin runs here): each finds its view in the fragment's view.
package kotlinx.android.synthetic.main.fragment_apk

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenvevia.tst.apps.R
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar

private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

val Fragment.v_progress: SmoothProgressBar get() = find(R.id.v_progress)
val Fragment.v_content: FrameLayout get() = find(R.id.v_content)
val Fragment.v_loading: ProgressBar get() = find(R.id.v_loading)
val Fragment.v_grid_refresh: SwipeRefreshLayout get() = find(R.id.v_grid_refresh)
val Fragment.v_grid: RecyclerView get() = find(R.id.v_grid)
val Fragment.v_no_item: LinearLayout get() = find(R.id.v_no_item)
val Fragment.v_no_item_txt: TextView get() = find(R.id.v_no_item_txt)
