package com.zenvevia.tst.apps.util

import android.content.Context

object ScreenUtil {
    /** How many columns of [itemWidth] pixels fit across the screen, at least [minColumns]. */
    fun getScaledWidth(minColumns: Int, itemWidth: Float, context: Context): Int {
        val width = context.resources.displayMetrics.widthPixels
        return maxOf(minColumns, (width / itemWidth).toInt())
    }
}
