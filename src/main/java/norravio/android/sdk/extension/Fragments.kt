/*
 * Adds Fragment helpers for finding views and showing short toasts.
 */
package norravio.android.sdk.extension

import androidx.fragment.app.Fragment
import android.view.View
import android.widget.Toast

/**
 * Returns null while the fragment has no view, not only when the id is missing.
 */
fun <V : View?> Fragment.findViewById(id: Int): V? {
    return getView()?.findViewById(id)
}

fun Fragment.showToast(text: CharSequence?) {
    // A detached fragment silently shows nothing.
    if (context != null) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}

fun Fragment.showToast(resId: Int) {
    if (context != null) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
