/*
 * Looks up the app's own resources by name through the application-wide App.context.
 */
package norravio.android.cad.utils

import norravio.android.cad.App

class AppUtils {
    companion object {
        /** The id of the app drawable with this name, 0 when there is none. */
        fun getDrawableId(name: String): Int =
            App.context.resources.getIdentifier(name, "drawable", App.context.packageName)
    }
}
