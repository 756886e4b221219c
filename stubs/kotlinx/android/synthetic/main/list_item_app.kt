// Stand-in for the view accessors that the Kotlin Android Extensions plugin would generate for
// res/layout/list_item_app.xml (no compiler plugin runs here): each finds its view in the containerView.
package kotlinx.android.synthetic.main.list_item_app

import android.widget.ImageView
import android.widget.TextView
import com.zenvevia.tst.apps.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.v_icon: ImageView get() = containerView!!.findViewById(R.id.v_icon)
val LayoutContainer.v_name: TextView get() = containerView!!.findViewById(R.id.v_name)
val LayoutContainer.v_version: TextView get() = containerView!!.findViewById(R.id.v_version)
val LayoutContainer.v_size: TextView get() = containerView!!.findViewById(R.id.v_size)
