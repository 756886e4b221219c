/*
 * Walks the two strings with separate indexes, because digit runs of different lengths can still
 * compare equal. Other characters compare one by one after lowercasing.
 */
package com.zenvevia.tst.apps.util

/** Compares names as people read them: case aside, and runs of digits by their value ("app2" < "app10"). */
class NaturalOrderComparator : Comparator<String?> {
    override fun compare(a: String?, b: String?): Int {
        // Nulls sort first: two nulls give 0, and null against "a" gives -1.
        if (a == null || b == null) return (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
        var i = 0
        var j = 0
        while (i < a.length && j < b.length) {
            val result = if (a[i].isDigit() && b[j].isDigit()) {
                val startA = i
                val startB = j
                while (i < a.length && a[i].isDigit()) i++
                while (j < b.length && b[j].isDigit()) j++
                val numberA = a.substring(startA, i).trimStart('0')
                val numberB = b.substring(startB, j).trimStart('0')
                // Leading zeros are stripped, so a longer run is the larger number and runs of
                // equal length compare digit by digit: "007" ties with "7", and "9" sorts before
                // "10".
                if (numberA.length != numberB.length) numberA.length - numberB.length else numberA.compareTo(numberB)
            } else {
                a[i++].lowercaseChar().compareTo(b[j++].lowercaseChar())
            }
            if (result != 0) return result
        }
        // When one string runs out, the one with characters left is greater, e.g. "app" against
        // "app1" gives 0 - 1 = -1.
        return (a.length - i) - (b.length - j)
    }
}
