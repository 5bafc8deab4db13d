/*
 * A dialog cancel listener used for the download progress dialog.
 */
package norravio.android.cad.ui.norravio

import android.content.DialogInterface

interface ProgressDismissListener : DialogInterface.OnCancelListener
