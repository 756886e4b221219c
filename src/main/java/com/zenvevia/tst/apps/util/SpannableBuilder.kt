package com.zenvevia.tst.apps.util

import android.text.SpannableStringBuilder
import android.text.Spanned

class SpannableBuilder(text: CharSequence) : SpannableStringBuilder(text) {
    /** Appends the text with each of the spans over it. */
    fun applySpans(text: CharSequence, vararg spans: Any): SpannableBuilder {
        val start = length
        append(text)
        for (span in spans) setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
