/*
 * Adds Activity helpers that show a short toast from either text or a string resource id.
 */
package norravio.android.sdk.extension

import android.app.Activity
import android.widget.Toast

fun Activity.showToast(text: CharSequence?) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
fun Activity.showToast(resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
