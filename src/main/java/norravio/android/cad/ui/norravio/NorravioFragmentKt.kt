@file:JvmName("NorravioFragmentKt")

package norravio.android.cad.ui.norravio

/**
 * Request code for the login screen, matched in onActivityResult.
 */
const val REQUEST_LOGIN = 0
