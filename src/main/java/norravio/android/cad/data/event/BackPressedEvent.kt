/*
 * Names the fragment showing on back press, for subscribers to compare.
 */
package norravio.android.cad.data.event

data class BackPressedEvent(val currentFragmentName: String)
