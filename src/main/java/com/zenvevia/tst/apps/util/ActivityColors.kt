package com.zenvevia.tst.apps.util

import android.content.Context
import androidx.core.content.ContextCompat
import com.zenvevia.tst.apps.R

/** Text colours of the list rows: the primary (selected) colour and the secondary (normal) one. */
object ActivityColors {
    fun getPrimaryColor(context: Context): Int = ContextCompat.getColor(context, R.color.primary)

    fun getSecondaryColor(context: Context): Int = ContextCompat.getColor(context, R.color.secondary_text)

    fun getSelectedColor(context: Context): Int = getPrimaryColor(context)

    fun getNormalColor(context: Context): Int = getSecondaryColor(context)
}
