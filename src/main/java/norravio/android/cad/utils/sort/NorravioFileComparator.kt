/*
 * Sorts NorravioFile objects by handing their names to one shared AlphanumComparator.
 */
package norravio.android.cad.utils.sort

import java.util.Comparator

import norravio.android.cad.data.bean.NorravioFile

class NorravioFileComparator : Comparator<NorravioFile> {
    private val alphanumComparator: AlphanumComparator = AlphanumComparator()
    /**
     * A null file throws NullPointerException before any comparison.
     */
    override fun compare(o1: NorravioFile?, o2: NorravioFile?): Int = alphanumComparator.compare(o1!!.name, o2!!.name)
}
