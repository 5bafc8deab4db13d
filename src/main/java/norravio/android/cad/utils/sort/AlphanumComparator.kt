/*
 * Splits both strings into alternating runs of digits and non-digits. It compares the runs pair by
 * pair and returns at the first difference.
 */
package norravio.android.cad.utils.sort

import java.util.Comparator

/**
 * Natural order of strings: runs of digits compare by their number, the rest as text, so "file2"
 * comes before "file10".
 */
class AlphanumComparator : Comparator<String> {

    override fun compare(s1: String, s2: String): Int {
        var i1 = 0
        var i2 = 0
        while (i1 < s1.length && i2 < s2.length) {
            val chunk1 = chunk(s1, i1)
            val chunk2 = chunk(s2, i2)
            i1 += chunk1.length
            i2 += chunk2.length
            // Two digit runs compare by value; any other pair compares as case-sensitive text, so
            // "1" sorts before "a".
            val result = if (chunk1[0].isDigit() && chunk2[0].isDigit()) {
                compareNumbers(chunk1, chunk2)
            } else {
                chunk1.compareTo(chunk2)
            }
            if (result != 0) return result
        }
        // Reached when one string runs out with all pairs equal. The shorter remainder sorts
        // first: "file" against "file2" gives 0 - 1 = -1. "a007" and "a7" compare as equal.
        return (s1.length - i1) - (s2.length - i2)
    }

    /** The run of digits or of non-digits that starts at [start]. */
    private fun chunk(s: String, start: Int): String {
        val digits = s[start].isDigit()
        var end = start + 1
        while (end < s.length && s[end].isDigit() == digits) end++
        return s.substring(start, end)
    }

    /** Compares two digit runs by value, with no limit on their length ("007" equals "7"). */
    private fun compareNumbers(a: String, b: String): Int {
        val x = a.trimStart('0')
        val y = b.trimStart('0')
        // After leading zeros are dropped, a longer number is larger ("10" against "9" gives 2 - 1
        // > 0). At equal length, text order matches numeric order.
        return if (x.length != y.length) x.length - y.length else x.compareTo(y)
    }
}
